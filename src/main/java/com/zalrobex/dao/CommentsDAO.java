/*
 * Contract for saving and deleting comments and listing all of them or those of one type.
 */
package com.zalrobex.dao;

import com.zalrobex.model.Comments;

import java.util.Collection;

public interface CommentsDAO {

	void delete(int id);

	void save(Comments comment);

	Collection<Comments> fetchAllCommentsData() throws Exception;
	Collection<Comments> fetchCommentsOfType(String type) throws Exception;
}

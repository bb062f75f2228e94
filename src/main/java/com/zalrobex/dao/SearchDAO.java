/*
 * Contract to save search entries, list them all, and delete without an id.
 */
package com.zalrobex.dao;

import com.zalrobex.model.SearchExpJson;

import java.util.Collection;

public interface SearchDAO {
	
	void delete();
	
	void save(SearchExpJson search);
	
	Collection<SearchExpJson> fetchAllSearchData() throws Exception;

}

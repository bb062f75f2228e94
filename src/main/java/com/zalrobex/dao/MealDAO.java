/*
 * Contract to save and delete meals and list all meals of one user.
 */
package com.zalrobex.dao;

import com.zalrobex.model.Meal;

import java.util.Collection;

public interface MealDAO {

	void delete(int id);

	void save(Meal meal);

	Collection<Meal> fetchAllMealData(int userId) throws Exception;

}

/*
 * Contract to save and delete exercise records and list one user's exercises, either all or
 * between two date strings.
 */
package com.zalrobex.dao;

import com.zalrobex.model.Exercise;

import java.util.Collection;

public interface ExerciseDAO {

	void delete(int id);

	void save(Exercise exer);

	Collection<Exercise> fetchAllExercise(int userId) throws Exception;

	Collection<Exercise> fetchExercise(int userId,String startDate,String endDate) throws Exception;

}

package com.flowingcode.backendcore.dao;

import java.util.List;
import java.util.Optional;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: the basic operations of a
 * DAO over DTOs of type T with ids of type K.
 */
public interface CrudDao<T, K> {

  K save(T entity);

  void update(T entity);

  void delete(T entity);

  List<T> findAll();

  Optional<T> findById(K id);
}

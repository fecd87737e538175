package com.flowingcode.backendcore.service;

import com.flowingcode.backendcore.dao.CrudDao;

import java.util.List;
import java.util.Optional;

import org.springframework.transaction.annotation.Transactional;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: a {@link CrudService} over
 * the DAO the service hands in. Each runs in a transaction of its own when the caller has none,
 * read-only for the reads.
 */
public interface CrudServiceMixin<T, K> extends CrudService<T, K> {

  CrudDao<T, K> getCrudDao();

  @Override
  @Transactional
  default K save(T entity) {
    return getCrudDao().save(entity);
  }

  @Override
  @Transactional
  default void update(T entity) {
    getCrudDao().update(entity);
  }

  @Override
  @Transactional
  default void delete(T entity) {
    getCrudDao().delete(entity);
  }

  @Override
  @Transactional(readOnly = true)
  default List<T> findAll() {
    return getCrudDao().findAll();
  }

  @Override
  @Transactional(readOnly = true)
  default Optional<T> findById(K id) {
    return getCrudDao().findById(id);
  }
}

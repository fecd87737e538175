/*
 * Every write first converts the DTO to an entity. Reads go through filter, which loads all rows
 * of the entity class and then applies a QuerySpec's constraints and orders in memory;
 * filterWithSingleResult and count build on filter.
 */
package com.flowingcode.backendcore.dao.jpa;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.model.BaseEntity;
import com.flowingcode.backendcore.model.QuerySpec;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.criteria.CriteriaQuery;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.core.GenericTypeResolver;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: a JPA DAO over entities of
 * type E, handing out DTOs of type T through the implementing class's conversions.
 *
 * <p>A {@link QuerySpec} is applied to the loaded entities: a constraint reads its path as bean
 * properties of each entity's own class, so an attribute that only a subtype declares matches the
 * rows of that subtype, and entities are compared by id.
 */
public interface ConversionJpaDaoSupport<T, E extends BaseEntity<K>, K> extends CrudDao<T, K> {

  EntityManager getEntityManager();

  E convertTo(T source);

  T convertFrom(E source);

  @Override
  default K save(T dto) {
    E entity = convertTo(dto);
    if (entity.getId() == null) {
      getEntityManager().persist(entity);
      return entity.getId();
    }
    return getEntityManager().merge(entity).getId();
  }

  @Override
  default void update(T dto) {
    getEntityManager().merge(convertTo(dto));
  }

  @Override
  default void delete(T dto) {
    getEntityManager().remove(getEntityManager().find(entityClass(), convertTo(dto).getId()));
  }

  @Override
  default List<T> findAll() {
    return filter(new QuerySpec());
  }

  @Override
  default Optional<T> findById(K id) {
    return Optional.ofNullable(getEntityManager().find(entityClass(), id)).map(this::convertFrom);
  }

  @SuppressWarnings("unchecked")
  default <S extends T> List<S> filter(QuerySpec spec) {
    CriteriaQuery<E> query = getEntityManager().getCriteriaBuilder().createQuery(entityClass());
    query.select(query.from(entityClass()));
    Comparator<E> order = (a, b) -> 0;
    for (Map.Entry<String, QuerySpec.Order> attribute : spec.getOrders().entrySet()) {
      Comparator<E> ascending = Comparator.comparing(e -> valueOf(e, attribute.getKey()),
          Comparator.nullsFirst(Comparator.naturalOrder()));
      order = order.thenComparing(
          attribute.getValue() == QuerySpec.Order.DESC ? ascending.reversed() : ascending);
    }
    return getEntityManager().createQuery(query).getResultList().stream()
        .filter(entity -> spec.getConstraints().stream().allMatch(c -> matches(entity, c)))
        .sorted(order).map(entity -> (S) convertFrom(entity)).collect(Collectors.toList());
  }

  default Optional<T> filterWithSingleResult(QuerySpec spec) {
    List<T> result = filter(spec);
    if (result.size() > 1) {
      throw new NonUniqueResultException(result.size() + " rows match");
    }
    return result.stream().findFirst();
  }

  default long count(QuerySpec spec) {
    return filter(spec).size();
  }

  @SuppressWarnings("unchecked")
  private Class<E> entityClass() {
    return (Class<E>) GenericTypeResolver.resolveTypeArguments(getClass(),
        ConversionJpaDaoSupport.class)[1];
  }

  private static boolean matches(Object entity, QuerySpec.Constraint constraint) {
    BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    if (!bean.isReadableProperty(constraint.path())) {
      return false;
    }
    Object actual = bean.getPropertyValue(constraint.path());
    boolean equal = actual instanceof BaseEntity<?> found
        && constraint.value() instanceof BaseEntity<?> probe
            ? Objects.equals(found.getId(), probe.getId())
            : Objects.equals(actual, constraint.value());
    return equal != constraint.negated();
  }

  @SuppressWarnings("unchecked")
  private static Comparable<Object> valueOf(Object entity, String path) {
    return (Comparable<Object>) PropertyAccessorFactory.forBeanPropertyAccess(entity)
        .getPropertyValue(path);
  }
}

package com.flowingcode.backendcore.model;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: the base of the entities,
 * each of which declares its own id.
 */
@SuperBuilder
@NoArgsConstructor
public abstract class BaseEntity<K> {

  public abstract K getId();
}

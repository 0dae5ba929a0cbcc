package cn.garravan.valririo.sync.entity;

import java.io.Serializable;

/**
 * Base of every sync entity: a row of the local table named after the entity.
 */
public class Entity implements Serializable {
}

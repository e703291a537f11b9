/*
 * Lets an implementing type report, through one boolean method, whether it is cacheable.
 */
package com.zaltatro.common.network.protocol;

public interface Cacheable {

   public boolean isCacheable();
}

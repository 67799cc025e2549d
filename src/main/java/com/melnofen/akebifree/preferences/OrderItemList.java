package com.melnofen.akebifree.preferences;

import java.util.ArrayList;

/**
 * Convenience class that implements an {@link ArrayList} of {@link OrderItem}.
 */
class OrderItemList<T> extends ArrayList<OrderItem<T>> {
  
}

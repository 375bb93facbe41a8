/*
 * Scores each method with the given name and the right number of parameters. The score sums, over
 * the arguments, the number of superclass steps from the argument's runtime class up to the
 * parameter type. The lowest score wins. The search starts at the given class and climbs its
 * superclasses, stopping at the first class where any method fits. null is returned when no method
 * fits.
 */
package org.renvivel.oca.parser;

import java.lang.reflect.Method;

/**
 * Finds, among the methods of a class with a given name, the one whose
 * parameter types fit the runtime types of the arguments best. The nodes use
 * it to pick the overload of an operator for the types of its operands.
 */
public class DispatchHelper {

  /** Distance that stands for "not applicable". */
  private static final int NOT_APPLICABLE = -1;

  /**
   * @return the nearest method, or null when none accepts the arguments.
   */
  public static Method getNearestMethod(Class callingClass, String methodName, Object[] arguments) {
    Method best = null;
    int bestDistance = Integer.MAX_VALUE;
    // Because the search stops at the first class with a fit, a subclass method that fits at all
    // hides a superclass method that would fit better.
    for (Class c = callingClass; c != null; c = c.getSuperclass()) {
      Method[] methods = c.getDeclaredMethods();
      for (int i = 0; i < methods.length; ++i) {
        if (!methods[i].getName().equals(methodName)) {
          continue;
        }
        Class[] types = methods[i].getParameterTypes();
        if (types.length != arguments.length) {
          continue;
        }
        int distance = 0;
        // Summing stops as soon as one argument doesn't fit.
        for (int j = 0; j < types.length && distance != NOT_APPLICABLE; ++j) {
          int d = distance(arguments[j], types[j]);
          distance = (d == NOT_APPLICABLE) ? NOT_APPLICABLE : distance + d;
        }
        // The comparison is strict, so on a tie the method met first keeps its place, and
        // getDeclaredMethods returns methods in no particular order. Example for (BigDecimal,
        // BigInteger): the overload with those parameters scores 0, (BigDecimal, BigDecimal) does
        // not apply, and (Object, Object) scores 2 + 2 = 4.
        if (distance != NOT_APPLICABLE && distance < bestDistance) {
          best = methods[i];
          bestDistance = distance;
        }
      }
      if (best != null) {
        break;
      }
    }
    if (best != null) {
      // Lets private and package-private methods be invoked reflectively from outside their class.
      best.setAccessible(true);
    }
    return best;
  }

  /**
   * Number of superclass steps from the argument's class up to the parameter
   * type; a null argument fits any reference type as Object does.
   */
  private static int distance(Object argument, Class type) {
    if (argument == null) {
      // null cannot bind to a primitive parameter. Among reference types, Object scores 0 and
      // every other type scores 1, so a null argument prefers Object parameters.
      return type.isPrimitive() ? NOT_APPLICABLE : (type == Object.class ? 0 : 1);
    }
    if (!type.isInstance(argument)) {
      return NOT_APPLICABLE;
    }
    // An interface never appears in the superclass chain, so the loop runs to the end and returns
    // the chain's length. For example, a String for a Comparable parameter scores 2, worse than
    // the 1 it scores for Object.
    int d = 0;
    for (Class c = argument.getClass(); c != null; c = c.getSuperclass()) {
      if (c == type) {
        return d;
      }
      ++d;
    }
    // An interface the argument implements.
    return d;
  }
}

/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package org.renvivel.ohs.phase2.timeline;

class Timeline$1
{
    
}

/*
 * Notified by TrickService after its category list has been rebuilt.
 */
package dv.rollerschool.service;

public interface TrickServiceObserver {
    void tricksUpdated();
}

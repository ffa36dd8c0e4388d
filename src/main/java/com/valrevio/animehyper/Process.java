/*
 * Base type for background work that ProcessesManager can stop through cancelProcess.
 */
package com.valrevio.animehyper;

public abstract class Process {

    protected abstract void cancelProcess();

}

/*
 * Keeps a static list of registered processes; cancelProcesses calls cancelProcess on each
 * non-null entry, then starts an empty list.
 */
package com.valrevio.animehyper;

import java.util.ArrayList;
import java.util.List;

public class ProcessesManager {

    private static List<Process> processes = new ArrayList<>();

    public static void addProcess(Process p){

        processes.add(p);

    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<Process> getProcesses(){

        return processes;

    }

    public static void cancelProcesses(){

        for(Process p : processes){

            if(p != null){
                p.cancelProcess();
            }

        }

        // Replaced rather than cleared, so a list obtained earlier from getProcesses keeps its old
        // entries.
        processes = new ArrayList<>();

    }

}

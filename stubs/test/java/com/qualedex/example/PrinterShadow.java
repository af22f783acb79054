// Stand-in for a printer: Robolectric has no print service, so this shadow of android.print.PrintManager
// records each print job (its name and document adapter) and says so.
package com.qualedex.example;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(PrintManager.class)
public class PrinterShadow {
    public static final Map<String, PrintDocumentAdapter> jobs = new LinkedHashMap<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        System.out.println("printer <- job " + printJobName + " (" + documentAdapter.getClass().getSimpleName() + ")");
        jobs.put(printJobName, documentAdapter);
        // Returns null, where PrintManager normally returns a PrintJob.
        return null;
    }
}

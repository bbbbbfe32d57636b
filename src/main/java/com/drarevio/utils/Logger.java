/*
 * Provides one shared logger that forwards each log call to a replaceable printer and silently
 * drops messages while no printer is set.
 */
package com.drarevio.utils;

public class Logger implements Printer {
    private Printer mPrinter;

    /**
     * The holder class delays building the singleton until get is first called, and class
     * initialization makes that creation thread-safe.
     */
    private static final class Inner {
        private static final Logger INSTANCE = new Logger();
    }

    public static Logger get() {
        return Inner.INSTANCE;
    }

    private Logger() {
    }

    @Override
    public void log(String tag, String msg) {
        // Copying the field into a local means a concurrent setLogger cannot clear it between the
        // null check and the call.
        Printer printer = mPrinter;
        if (printer != null) {
            printer.log(tag, msg);
        }
    }

    @Override
    public void log(String tag, String msg, Exception e) {
        Printer printer = mPrinter;
        if (printer != null) {
            printer.log(tag, msg, e);
        }
    }

    public void setLogger(Printer printer) {
        mPrinter = printer;
    }
}

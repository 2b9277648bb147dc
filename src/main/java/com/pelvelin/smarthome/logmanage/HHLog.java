/*
 * Wraps android.util.Log behind static switches. Nothing reaches logcat unless isDebug is true.
 * When isLogEnableStace is also true, each message gets a prefix with the application tag and the
 * caller's class, method and line, read from a fixed depth of the current thread's stack.
 * traceStack prints the calling frame and then a compact chain of the frames below it. writeMsg
 * hands text or exception traces to HHLogManager for file output, and it does so whatever isDebug
 * is.
 */
package com.pelvelin.smarthome.logmanage;

import android.annotation.SuppressLint;

import java.io.PrintWriter;
import java.io.StringWriter;

@SuppressLint("DefaultLocale")
public class HHLog {
    /**
     * Master switch for every logcat call here. It starts false, so nothing prints until it is
     * set.
     */
    public static boolean isDebug;
    /**
     * When true, messages carry the caller location prefix built by getContent.
     */
    public static boolean isLogEnableStace;
    private final static String ARROW = "--->";
    /**
     * Prefix layout is tag, class, method, line, for example HHLog:com.x.Foo.bar:42.
     */
    private final static String TAG_CONTENT_PRINT = "%s:%s.%s:%d";
    private static final int LEVEL_V = 5;
    private static final int LEVEL_W = 2;
    private static final int LEVEL_D = 4;
    @SuppressWarnings("unused")
    private static final int LEVEL_I = 3;
    private static final int DEBUG_CONTROL = LEVEL_V;
    private static String sApplicationTag = "HHLog";


    /**
     * Index 4 counts back past the frames that read the stack, this method, and the single public
     * method that called it, and lands on that method's caller. Any extra wrapper layer in between
     * shifts the reported location.
     */
    private static StackTraceElement getCurrentStackTraceElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    public static void trace() {
        if (isDebug) {
            android.util.Log.d(sApplicationTag, getContent(getCurrentStackTraceElement()));
        }
    }

    private static String getContent(StackTraceElement caller) {
        return String.format(TAG_CONTENT_PRINT, sApplicationTag, caller.getClassName(), caller.getMethodName(), caller.getLineNumber());

    }

    public static void traceStack() {
        if (isDebug) {
            // DEBUG_CONTROL + 1 is 6, which android.util.Log.println treats as the ERROR priority.
            traceStack(sApplicationTag, DEBUG_CONTROL + 1);
        }
    }

    /**
     * level goes straight to android.util.Log.println as the priority. Index 4 is the caller of
     * traceStack() only when reached through the no-argument overload. A direct call to this
     * overload reports the frame one level further up.
     */
    public static void traceStack(String tag, int level) {
        if (isDebug) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            android.util.Log.println(level, tag, stackTrace[4].toString());

            StringBuilder buffer = new StringBuilder();
            String fileName = null;
            String preFile = null;
            int length = stackTrace.length;

            // Frames from index 5 on are joined as File.method:line->. The file name is written
            // only when it differs from the previous frame's. For example, Foo.a:10, Foo.b:12,
            // Bar.c:3 gives Foo.a:10->.b:12->Bar.c:3->.
            for (int i = 5; i < length; i++) {
                fileName = stackTrace[i].getFileName();
                // Cuts the .java suffix and anything after it from the file name.
                int indexOf = fileName.indexOf(".java");
                if (indexOf >= 0)
                    fileName = fileName.substring(0, indexOf);

                if (null == preFile || !preFile.equals(fileName))
                    buffer.append(fileName);
                buffer.append(".");
                buffer.append(stackTrace[i].getMethodName());
                buffer.append(":");
                buffer.append(stackTrace[i].getLineNumber());
                buffer.append("->");
                preFile = fileName;
            }
            android.util.Log.println(level, tag, buffer.toString());
        }
    }

    /**
     * Every println overload logs at verbose level under the application tag, with the arrow
     * before the message. They differ only in parameter type.
     */
    public static void println(String message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);

        }
    }

    public static void println(int message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);
        }
    }

    public static void println(long message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);
        }
    }

    public static void println(Double message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);
        }
    }

    public static void println(float message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);

        }
    }

    public static void println(boolean message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);
        }
    }

    public static void println(char message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);
        }
    }

    /**
     * String.valueOf prints the characters, whereas plain concatenation would print the array
     * reference.
     */
    public static void println(char[] message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + String.valueOf(message));
            else
                android.util.Log.v(sApplicationTag, ARROW + String.valueOf(message));
        }
    }

    public static void println(Object message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.v(sApplicationTag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(sApplicationTag, ARROW + message);
        }
    }

    /**
     * Unlike println, v through w take the caller's tag. Without the location prefix they log the
     * bare message, with no arrow.
     */
    public static void v(String tag, String message) {
        // With no braces, the else pairs with the inner if, so isDebug false still logs nothing.
        if (isDebug)
            if (isLogEnableStace)
                android.util.Log.v(tag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.v(tag, message);
    }

    /**
     * The Throwable is passed to android.util.Log, which appends its stack trace to the entry.
     */
    public static void v(String tag, String message, Throwable e) {
        if (isDebug)
            if (isLogEnableStace)
                android.util.Log.v(tag, getContent(getCurrentStackTraceElement()) + ARROW + message, e);
            else
                android.util.Log.v(tag, message, e);
    }

    public static void d(String tag, String message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.d(tag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable e) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.d(tag, getContent(getCurrentStackTraceElement()) + ARROW + message, e);
            else
                android.util.Log.d(tag, message, e);
        }
    }

    public static void i(String tag, String message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.i(tag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable e) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.i(tag, getContent(getCurrentStackTraceElement()) + ARROW + message, e);
            else
                android.util.Log.i(tag, message, e);
        }
    }

    public static void w(String tag, String message) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.w(tag, getContent(getCurrentStackTraceElement()) + ARROW + message);
            else
                android.util.Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (isDebug) {
            if (isLogEnableStace)
                android.util.Log.w(tag, getContent(getCurrentStackTraceElement()) + ARROW + message, e);
            else
                android.util.Log.w(tag, message, e);
        }
    }

    /**
     * 日志写入txt文本
     *
     * @param obj     当前类
     * @param model   类型 取值LogManager下面
     * @param message message
     */
    public static void writeMsg(Object obj, int model, String message) {
        // Goes to the file logger whatever isDebug is. HHLogManager drops it unless model shares a
        // bit with its LOG_SWITCH.
        HHLogManager.getInstance().Log(obj, model, message);

    }

    /**
     * Builds the text of e's stack trace, then prints each cause in turn after it. The whole text
     * goes to HHLogManager's error-file path, whatever isDebug is.
     */
    public static void writeMsg(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);

        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        printWriter.close();

        String result = stringWriter.toString();
        HHLogManager.getInstance().Log(result);
    }
}

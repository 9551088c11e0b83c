// Stand-in for the Box Android SDK's BoxFutureTask: the task that session sign-in and sign-out return.
package com.box.androidsdk.content;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BoxFutureTask<E> extends FutureTask<E> {
    public BoxFutureTask(Callable<E> callable) {
        super(callable);
    }
}

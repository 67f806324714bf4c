/*
 * Delivers the results of requests through an executor. postResponse and postError wrap the
 * request and its result in a runnable, and deliver then runs that runnable on the executor.
 * postLoading posts a progress marker the same way. The Handler constructor adapts a Handler to
 * the Executor interface by posting each command to it.
 */
package com.android.volley;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Delivers responses, errors and progress on one {@link Executor}, the main thread when it is
 * built with a main-looper {@link Handler}.
 */
public class ExecutorDelivery implements ResponseDelivery {
    /**
     * Every delivery and every progress marker runs here, so callbacks run on whatever thread this
     * executor uses.
     */
    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        this(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    public ExecutorDelivery(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        // Marked before posting, so the request counts as delivered even while its runnable still
        // waits on the executor.
        request.markDelivered();
        request.addMarker("post-response");
        post(request, response, runnable);
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        request.addMarker("post-error");
        // The error is wrapped in a failed Response so that deliver takes the same path as a
        // success.
        post(request, Response.error(error), null);
    }

    private void post(final Request<?> request, final Response<?> response, final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, response, runnable);
            }
        });
    }

    /**
     * Volley's Request has no progress hook, so the progress is recorded as a marker.
     */
    @Override
    public void postLoading(final Request<?> request, final long total, final long nowLoaded) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.addMarker("loading " + nowLoaded + "/" + total);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Request request, Response response, Runnable runnable) {
        // A request cancelled after its result was posted gets no listener call, and the optional
        // runnable does not run.
        if (request.isCanceled()) {
            request.finish("canceled-at-delivery");
            return;
        }
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
        // An intermediate response only gets a marker and leaves the request unfinished, so a
        // later response can still arrive. Any other result finishes the request after its
        // listener has run.
        if (response.intermediate) {
            request.addMarker("intermediate-response");
        } else {
            request.finish("done");
        }
        // Runs last, after both the listener and finish.
        if (runnable != null) {
            runnable.run();
        }
    }
}

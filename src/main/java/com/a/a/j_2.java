package com.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.e.g;
import com.a.a.e.h;
import com.a.a.e.l;
import com.a.a.e.m;

/**
 * Keeps request tracking in step with a lifecycle: the h callbacks d, e and f map to pausing,
 * resuming and clearing the tracked requests.
 */
public class j_2 implements h {
    private final Context a;
    private final g b;
    private final m d;
    private final g_2 e;
    private final l c;
    private final c_2 f;

    public j_2(Context context, g engine, l resourceLoader) {
        this(context, engine, resourceLoader, new m(), new com.a.a.e.d_2());
    }

    j_2(Context context, final g engine, l resourceLoader, m requestTracker,
                   com.a.a.e.d_2 factory) {
        // Only the application context is held, so this object never keeps an activity alive.
        this.a = context.getApplicationContext();
        this.b = engine;
        this.c = resourceLoader;
        this.d = requestTracker;
        this.e = g_2.a(context);
        this.f = new c_2();

        // Network changes are routed to d_2, which can act on the same tracker this instance uses.
        final com.a.a.e.c_2 connectivityMonitor = factory.a(context,
                new d_2(requestTracker));

        // When com.a.a.j.h.c() is true, registration with the engine is posted to the main looper
        // instead of running inline; the connectivity monitor below is always registered straight
        // away, so it may be added before this instance.
        if (com.a.a.j.h.c()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    engine.a(j_2.this);
                }
            });
        } else {
            engine.a(j_2.this);
        }
        engine.a(connectivityMonitor);
    }

    /**
     * Passes the level through to e unchanged.
     */
    public void a(int level) {
        e.a(level);
    }

    public void a() {
        e.h();
    }

    public void b() {
        // Runs the check in com.a.a.j.h.a() first, before d is touched.
        com.a.a.j.h.a();
        d.a();
    }

    public void c() {
        com.a.a.j.h.a();
        d.b();
    }

    @Override
    public void d() {
        c();
    }

    @Override
    public void e() {
        b();
    }

    @Override
    public void f() {
        d.c();
    }

    /**
     * Returns a builder that can be used to start a load for a model
     * through the given model loader.
     *
     * @param loader The model loader to use for this specific model.
     * @param modelClass The class of the data the loader produces.
     */
    public <A, T> b_2<A, T> a(com.a.a.d.c.l<A, T> loader, Class<T> modelClass) {
        return new b_2<A, T>(loader, modelClass);
    }

    /**
     * Returns a request for loading a {@link String} representing a URL.
     */
    @SuppressWarnings("unchecked")
    public com.a.a.d_2<String> a(String string) {
        return (com.a.a.d_2<String>) g().a(string);
    }

    /**
     * Returns a request for loading {@link String} models.
     */
    public com.a.a.d_2<String> g() {
        return a(String.class);
    }

    /**
     * Throws only when a class is given and neither loader is found; a null class skips the check
     * and builds a request with whatever loaders came back.
     */
    @SuppressWarnings("unchecked")
    private <T> com.a.a.d_2<T> a(Class<T> modelClass) {
        com.a.a.d.c.l streamModelLoader = g_2.a(modelClass, a);
        com.a.a.d.c.l fileDescriptorModelLoader =
                g_2.b(modelClass, a);

        if (modelClass != null && streamModelLoader == null && fileDescriptorModelLoader == null) {
            throw new IllegalArgumentException("Unknown type " + modelClass
                    + ". You must provide a Model of a type for which there is a registered ModelLoader,"
                    + " if you are using a custom model, you must first call Glide#register with"
                    + " a ModelLoaderFactory for your custom model class");
        }

        // Every request goes through f, so the hook in g sees it before it is returned.
        return f.a(new com.a.a.d_2<T>(modelClass, streamModelLoader,
                fileDescriptorModelLoader, a, e, d, b,
                f));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> b(T model) {
        return model != null ? (Class<T>) model.getClass() : null;
    }

    /**
     * A helper class for building requests for models that are loaded
     * through an already given model loader.
     */
    public final class b_2<A, T> {
        private final Class<T> c;
        private final com.a.a.d.c.l<A, T> b;

        b_2(com.a.a.d.c.l<A, T> modelLoader, Class<T> modelClass) {
            this.b = modelLoader;
            this.c = modelClass;
        }

        /**
         * Returns a request for the given model.
         *
         * @param model The model to load.
         */
        public a_2 a(A model) {
            return new a_2(model);
        }

        /**
         * d is always true, so a model is always set on the request built by a(Class).
         */
        public final class a_2 {
            private final A b;
            private final Class<A> c;
            private final boolean d = true;

            a_2(A model) {
                this.b = model;
                this.c = j_2.b(model);
            }

            public <Z> f_2<A, T, Z> a(Class<Z> resourceClass) {
                f_2<A, T, Z> result = j_2.this.f.a(
                        new f_2<A, T, Z>(j_2.this.a, j_2.this.e, c, b_2.this.b,
                                b_2.this.c, resourceClass, j_2.this.d, j_2.this.b,
                                j_2.this.f));

                if (d) {
                    result.b(b);
                }

                return result;
            }
        }
    }

    class c_2 {
        /**
         * When no a_2 hook is set in g, the request comes back unchanged.
         */
        public<A, X extends e_2<A, ?, ?, ?>> X a(X request){
            if(g != null) {
                g.a(request);
            }
            return request;
        }
    }

    private a_2 g;
    public interface a_2 {
        public <T> void a(e_2<T, ?, ?, ?> request);
    }

    private static class d_2 implements com.a.a.e.c_2.a_2 {
        private final m a;

        public d_2(m requestTracker) {
            this.a = requestTracker;
        }

        @Override
        public void a(boolean isConnected) {
            // Only a reconnect reaches the tracker; losing the connection is ignored.
            if (isConnected) {
                a.d();
            }
        }
    }
}

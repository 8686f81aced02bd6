package com.alnevan.aktwear;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds services the way Android does: the bound service is created once, its onBind binder goes
 * to the connection on the main thread. Robolectric's own binding hands a null binder, on which
 * MApp ends the process. Registered for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBinding extends ShadowContextImpl {
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static Application owner;

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName component = intent.getComponent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(component, service(component, intent).onBind(intent));
            }
        });
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Service service(ComponentName component, Intent intent) {
        if (owner != RuntimeEnvironment.getApplication()) {
            services.clear();
            owner = RuntimeEnvironment.getApplication();
        }
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                service = controller.get();
                // Known before onCreate runs, so a bind that onCreate lets through finds this one.
                services.put(component.getClassName(), service);
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return service;
    }
}

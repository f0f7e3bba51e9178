package app.common;

import android.app.Application;

import com.pelnemex.common.storage.PreferenceStorage;

/**
 * AppInitializer is a utility class for managing the initialization of the application.
 */
public class AppInitializer {

    /**
     * Static, so every getInstance caller shares the application passed to init.
     */
    private static Application application;

    /**
     * Returns the singleton instance of AppInitializer using the Holder class pattern.
     * @return The singleton instance of AppInitializer.
     */
    public static AppInitializer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Initializes the AppInitializer with the given application context.
     * @param app The application instance.
     * @return The AppInitializer instance for method chaining.
     */
    public AppInitializer init(Application app) {
        app.getApplicationContext();
        application = app;
        return this;
    }

    /**
     * Initializes storage for the AppInitializer.
     * @return The AppInitializer instance for method chaining.
     */
    public AppInitializer initStorage() {
        // init must run first; otherwise storage is initialized with a null application.
        PreferenceStorage.getInstance().init(application);
        return this;
    }

    /**
     * The instance is created on the first getInstance call, and class initialization runs that
     * once even with concurrent callers.
     */
    private static class Holder {
        public static final AppInitializer INSTANCE = new AppInitializer();
    }
}

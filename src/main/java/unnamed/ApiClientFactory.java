package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientFactory {
    /**
     * Built once and shared by every Retrofit made in createRetrofit. Track and User go through
     * the serializers registered here.
     */
    private static Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        // Returns true for any field whose declared class is RealmObject. The class-level
        // method below always returns false.
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getDeclaredClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }).registerTypeAdapter(Track.class, new TrackSerializer())
            .registerTypeAdapter(User.class, new UserSerializer())
            .create();

    /**
     * Each call builds a new OkHttpClient, so clients are not shared between Retrofit instances.
     */
    public static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(createLoggingInterceptor())
                .build();
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Logger.debug(message);
                    }
                });
        // At NONE the interceptor logs nothing, so Logger.debug above is never reached until the level is
        // raised.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;

    }

    /**
     * Paths in SoundCloudService are relative and resolve against this base: the real API, or
     * the address that the system property soundcloud.api.url gives.
     */
    public static SoundCloudService createSoundCloudService() {
        final Retrofit retrofit = createRetrofit(System.getProperty("soundcloud.api.url", "https://api.soundcloud.com"));
        return retrofit.create(SoundCloudService.class);
    }

}

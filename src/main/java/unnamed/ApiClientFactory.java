package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientFactory {
    /**
     * Built once and shared by every Retrofit made in createRetrofit. Track and User go through
     * the serializers registered here.
     */
    private static ady gson = new adz().a(new adu() {
        // Returns true for any field whose fieldAttributes.a() is akl.class. The class-level
        // method below always returns false.
        @Override
        public boolean a(adv fieldAttributes) {
            return fieldAttributes.a().equals(akl.class);
        }

        @Override
        public boolean a(Class<?> aClass) {
            return false;
        }
    }).a(Track.class, new TrackSerializer())
            .a(User.class, new UserSerializer())
            .a();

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
                        ams.a(message);
                    }
                });
        // At NONE the interceptor logs nothing, so ams.a above is never reached until the level is
        // raised.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;

    }

    /**
     * Paths in SoundCloudService are relative and resolve against this base.
     */
    public static SoundCloudService createSoundCloudService() {
        final Retrofit retrofit = createRetrofit("https://api.soundcloud.com");
        return retrofit.create(SoundCloudService.class);
    }

}

/*
 * Builds one shared Retrofit setup and hands out the typed service proxies created from it. The
 * private constructor configures Gson with custom adapters, wraps it in converter factories and
 * attaches an OkHttp client with a logging interceptor. It then creates every service interface
 * from that same Retrofit instance, so they all share one base URL, one HTTP client and one JSON
 * configuration. Callers reach the proxies through getInstance() and then the getters, which
 * return the objects stored during construction.
 */
package com.dalnonia.SMXL.data.rest;

import com.dalnonia.SMXL.data.rest.adapter.BrandIdAdapter;
import com.dalnonia.SMXL.data.rest.adapter.DateDeserializer;
import com.dalnonia.SMXL.data.rest.adapter.DoubleDeserializer;
import com.dalnonia.SMXL.data.rest.adapter.GarmentPutResponseBodyDeserializer;
import com.dalnonia.SMXL.data.rest.adapter.LoginFacebookResponseDeserializer;
import com.dalnonia.SMXL.data.rest.adapter.LoginResponseDeserializer;
import com.dalnonia.SMXL.data.rest.adapter.UserResponseDeserializer;
import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBody;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookResponse;
import com.dalnonia.SMXL.data.rest.model.LoginResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.data.rest.service.BaseService;
import com.dalnonia.SMXL.data.rest.service.BrandService;
import com.dalnonia.SMXL.data.rest.service.FriendService;
import com.dalnonia.SMXL.data.rest.service.GarmentService;
import com.dalnonia.SMXL.data.rest.service.PictureService;
import com.dalnonia.SMXL.data.rest.service.ProfileFieldService;
import com.dalnonia.SMXL.data.rest.service.ProfileService;
import com.dalnonia.SMXL.data.rest.service.QuickSizeService;
import com.dalnonia.SMXL.data.rest.service.TimeService;
import com.dalnonia.SMXL.data.rest.service.UserService;
import com.dalnonia.SMXL.data.rest.service.WishlistService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    /**
     * Read once when the class initialises, so setting the smxl.baseUrl system property later has
     * no effect. Retrofit rejects a base URL whose path does not end in a slash, so an override
     * must keep the trailing slash.
     */
    private static final String BASE_URL = System.getProperty("smxl.baseUrl", "https://api.wardrobe.example/");

    /**
     * Null until the first getInstance() call; afterwards getInstance() returns this object.
     */
    private static RestClient instance;

    private ProfileService profileService;
    private UserService userService;
    private QuickSizeService quickSizeService;
    private BrandService brandService;
    private FriendService friendService;
    private ProfileFieldService profileFieldService;
    private GarmentService garmentService;
    private PictureService pictureService;
    private BaseService baseService;
    private TimeService timeService;
    private WishlistService wishlistService;

    private RestClient() {
        // Each registration replaces Gson's default handling for that exact type in bodies this
        // client reads or writes, including nested fields of other models.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(LoginResponse.class, new LoginResponseDeserializer());
        builder.registerTypeAdapter(LoginFacebookResponse.class, new LoginFacebookResponseDeserializer());
        builder.registerTypeAdapter(GarmentPutResponseBody.class, new GarmentPutResponseBodyDeserializer());
        builder.registerTypeAdapter(UserResponse.class, new UserResponseDeserializer());
        // Matches boxed Double only; Gson keeps a separate adapter for primitive double fields, so
        // those are not routed through DoubleDeserializer.
        builder.registerTypeAdapter(Double.class, new DoubleDeserializer());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(BrandIdRequest.class, new BrandIdAdapter());
        Gson gson = builder.create();


        // Every request made through any of the services below passes through LoggingInterceptor
        // before it is sent.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();
        // Retrofit asks converter factories in the order they were added. The Gson factory accepts
        // every body type, so GsonStringConverterFactory only takes effect for conversions the
        // Gson factory declines, such as turning parameters into strings. The RxJava2 adapter lets
        // service methods return RxJava 2 types.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(new GsonStringConverterFactory(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        // Adding a service means adding a field, a create call here and a getter.
        profileService = retrofit.create(ProfileService.class);
        userService = retrofit.create(UserService.class);
        quickSizeService = retrofit.create(QuickSizeService.class);
        brandService = retrofit.create(BrandService.class);
        friendService = retrofit.create(FriendService.class);
        profileFieldService = retrofit.create(ProfileFieldService.class);
        garmentService = retrofit.create(GarmentService.class);
        pictureService = retrofit.create(PictureService.class);
        baseService = retrofit.create(BaseService.class);
        timeService = retrofit.create(TimeService.class);
        wishlistService = retrofit.create(WishlistService.class);
    }

    /**
     * Builds the client on the first call and returns the stored one on later calls.
     */
    public static RestClient getInstance() {
        if(instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    /**
     * Each getter returns the proxy created in the constructor, so repeated calls give the same
     * object.
     */
    public ProfileService getProfileService() {
        return profileService;
    }

    public UserService getUserService() {
        return userService;
    }

    public QuickSizeService getQuickSizeService() {
        return quickSizeService;
    }

    public BrandService getBrandService() {
        return brandService;
    }

    public FriendService getFriendService() {
        return friendService;
    }

    public ProfileFieldService getProfileFieldService() {
        return profileFieldService;
    }

    public GarmentService getGarmentService() {
        return garmentService;
    }

    public PictureService getPictureService() {
        return pictureService;
    }

    public BaseService getBaseService() {
        return baseService;
    }

    public TimeService getTimeService() {
        return timeService;
    }

    public WishlistService getWishlistService() {
        return wishlistService;
    }
}

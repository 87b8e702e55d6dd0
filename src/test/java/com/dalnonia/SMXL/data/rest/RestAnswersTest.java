/*
 * Calls the app's Retrofit services from RestClient synchronously against the replacement server
 * and checks which response class each answer becomes. Users are created on the server first, and
 * the ids it returns go into the requests. body() runs a call and requires a body. as() requires a
 * runtime type before casting, so a wrong class fails with both names. The garment answer's chosen
 * body is read from a private field by reflection.
 */
package com.dalnonia.SMXL.data.rest;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponse;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBodyAlreadyAddedWithAnotherSize;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBodyGarmentAlreadyAdded;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBodySuccess;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.LoginErrorResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookConnectionFailureResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookUserResponse;
import com.dalnonia.SMXL.data.rest.model.QuickSizeRequest;
import com.dalnonia.SMXL.data.rest.model.QuickSizeResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.data.rest.service.GarmentService;
import com.dalnonia.SMXL.data.rest.service.QuickSizeService;
import com.dalnonia.SMXL.data.rest.service.UserService;
import com.dalnonia.SMXL.utils.MD5;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The classes the app's RestClient builds from each answer of the server, and dates that go back unchanged. */
public class RestAnswersTest extends AppTestCase {

    private static <T> T body(Call<T> call) throws IOException {
        T body = call.execute().body();
        assertNotNull(body);
        return body;
    }

    private static <T> T as(Class<T> type, Object value) {
        assertTrue(type.getSimpleName() + " expected, got " + value, type.isInstance(value));
        return type.cast(value);
    }

    @Test
    public void loginAnswersGiveTheUserOrTheirError() throws Exception {
        UserService users = RestClient.getInstance().getUserService();
        // The server is given the hash from its own md5, and the first login sends MD5.encode of
        // the same password, so the two hashes must match for the user to come back.
        int id = server.addUser("tdata.login@example.com", ApiServer.md5("secret1"), "Ann", "Login", 2);

        UserResponse user = as(UserResponse.class, body(users.getUserWithEmailAndpassword("tdata.login@example.com", MD5.encode("secret1"))));
        assertEquals(id, user.getId());
        // The same call yields a different class per answer: a wrong password, an unknown email
        // and a malformed email each give LoginErrorResponse with its own flag set.
        assertTrue(as(LoginErrorResponse.class, body(users.getUserWithEmailAndpassword("tdata.login@example.com", MD5.encode("other")))).isWrongPassword());
        assertTrue(as(LoginErrorResponse.class, body(users.getUserWithEmailAndpassword("tdata.nobody@example.com", MD5.encode("secret1")))).isWrongEmail());
        assertTrue(as(LoginErrorResponse.class, body(users.getUserWithEmailAndpassword("tdata-not-an-email", MD5.encode("secret1")))).isInvalidEmail());
        // the user lookup by id reads the same record (no recursion into its own adapter)
        assertEquals("Ann", body(users.getUserWithId(String.valueOf(id))).getFirstname());
    }

    @Test
    public void facebookAnswerIsTheKnownUserOrAFailure() throws Exception {
        UserService users = RestClient.getInstance().getUserService();
        int id = server.addFacebookUser("tdata.fb@example.com", "fb-tdata-1", "Fay", "Book", 2);

        assertEquals(id, as(LoginFacebookUserResponse.class, body(users.getUserWithFacebook("fb-tdata-1"))).getId());
        // An unregistered Facebook id answers with the failure class; the as() call is the check.
        as(LoginFacebookConnectionFailureResponse.class, body(users.getUserWithFacebook("fb-tdata-unknown")));
    }

    @Test
    public void garmentPutAnswersAreTold() throws Exception {
        GarmentService garments = RestClient.getInstance().getGarmentService();
        int user = server.addUser("tdata.garment@example.com", ApiServer.md5("pw"), "Gus", "Garment", 1);
        // Garments are put on the user's principal profile, whose id the server reports.
        String profile = String.valueOf(server.principalProfileId(user));

        // The first put of guide 111 succeeds, and its body carries that guide id.
        GarmentPutResponse added = body(garments.putProfileGarment(profile, new GarmentRequest(111)));
        assertTrue(added.isSuccess());
        assertEquals(111, as(GarmentPutResponseBodySuccess.class, responseOf(added)).getIdQuicksizeGuide());

        GarmentPutResponse again = body(garments.putProfileGarment(profile, new GarmentRequest(111)));
        assertTrue(again.isGarmentAlreadyAdded());
        Object none = responseOf(again);
        // For a garment added already, the body may be absent or of the matching class, so either
        // passes.
        assertTrue(String.valueOf(none), none == null || none instanceof GarmentPutResponseBodyGarmentAlreadyAdded);

        // Another guide on the same profile gives other-size-already-added, and its body names the
        // guide stored already, 111.
        GarmentPutResponse other = body(garments.putProfileGarment(profile, new GarmentRequest(112)));
        assertTrue(other.isOtherSizeAlreadyAdded());
        assertEquals(111, as(GarmentPutResponseBodyAlreadyAddedWithAnotherSize.class, responseOf(other)).getIdQuicksizeGuide());
    }

    @Test
    public void datesGoThroughABodyAndAPathUnchanged() throws Exception {
        // the server's clock, read from its "yyyy-MM-dd HH:mm:ss" text
        Date serverTime = RestClient.getInstance().getTimeService().getTime().blockingFirst().getTime();
        // Allows up to a minute between the server's clock and this host's, and prints the date on
        // failure.
        assertTrue(String.valueOf(serverTime), Math.abs(serverTime.getTime() - System.currentTimeMillis()) < 60000);

        QuickSizeService quickSizes = RestClient.getInstance().getQuickSizeService();
        String user = String.valueOf(server.addUser("tdata.history@example.com", ApiServer.md5("pw"), "Hal", "History", 1));
        Calendar c = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so the date survives the seconds-only text format
        // and compares equal after the round trip.
        c.clear();
        c.set(2019, Calendar.MARCH, 4, 15, 6, 7);
        Date sent = c.getTime();

        body(quickSizes.putQuickSize(user, new QuickSizeRequest(112, sent)));
        List<QuickSizeResponse> history = body(quickSizes.getQuickSizeList(user));
        assertEquals(1, history.size());
        assertEquals(112, history.get(0).getId());
        assertEquals(sent, history.get(0).getDate());

        // The delete sends back the date read from the list as a path value, and the list must be
        // empty afterwards.
        body(quickSizes.deleteQuickSize(user, 112, history.get(0).getDate()));
        assertTrue(body(quickSizes.getQuickSizeList(user)).isEmpty());
    }

    /** The body the deserializer chose for "response" (the app reads only the status). */
    private static Object responseOf(GarmentPutResponse answer) throws Exception {
        // The field is private, and setAccessible lets the test read which body class the
        // deserializer chose.
        Field f = GarmentPutResponse.class.getDeclaredField("response");
        f.setAccessible(true);
        return f.get(answer);
    }
}

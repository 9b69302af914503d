package com.galvano.platform.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.JoypleRecommendService;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.ReferralRoutes;
import standin.StandInServer;
import support.TestSupport;

/** The jobs below Joyple.Referral and Joyple.Recommend, for signed-in users, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    private final JoypleReferralService referral = JoypleReferralService.GetInstance();
    private final JoypleRecommendService recommend = JoypleRecommendService.GetInstance();
    private Activity activity;

    @Before
    public void init() {
        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, StandInServer.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, Market.GOOGLE);
        assertTrue(this.<JSONObject>await(cb -> JoypleServerService.RequestGlobalServerInfo(Server.LIVE, "domain", cb)).isSuccess());
    }

    @After
    public void unset() {
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    /** Profile offers no way to set the user yet (the account area signs users in): set its field. */
    private static String signIn(String userKey) throws Exception {
        Field user = Profile.class.getDeclaredField("sLocalUser");
        user.setAccessible(true);
        user.set(null, new JoypleUser(userKey));
        return userKey;
    }

    private static String signInNewUser() throws Exception {
        return signIn(UUID.randomUUID().toString());
    }

    private <T> JoypleResult<T> await(Consumer<IJoypleResultCallback<T>> call) {
        AtomicReference<JoypleResult<T>> result = new AtomicReference<>();
        call.accept(result::set);
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    private String newCode() throws Exception {
        signInNewUser();
        return this.<ReferralCode>await(referral::requestCode).getContent().getCode();
    }

    @Test
    public void friendRegistersTheCodeAndBothGetCredit() throws Exception {
        String inviter = signInNewUser();
        String code = this.<ReferralCode>await(referral::requestCode).getContent().getCode();
        String friend = signInNewUser();
        RegisterCodeInfo registered = this.<RegisterCodeInfo>await(cb -> referral.registerCode(code, cb)).getContent();
        assertEquals(ReferralRoutes.REGISTER_CREDIT, registered.getCredit());
        assertEquals(code, this.<ReferralUserInfo>await(referral::requestUserInfo).getContent().getRegisteredCode());

        signIn(inviter);
        ReferralUserInfo info = this.<ReferralUserInfo>await(referral::requestUserInfo).getContent();
        assertEquals(code, info.getCode());
        assertEquals(1, info.getFriendCount());
        assertEquals(friend, this.<List<FriendsInfo>>await(referral::requestFriends).getContent().get(0).getUserKey());
        assertEquals(ReferralRoutes.INVITE_CREDIT, this.<CreditInfo>await(referral::requestCredit).getContent().getCredit());
        CreditHistory history = this.<CreditHistory>await(cb -> referral.requestCreditHistory(1, 10, cb)).getContent();
        assertEquals("invite", history.getCredits().get(0).getReason());
    }

    @Test
    public void unknownOwnAndSecondCodesAreRefused() throws Exception {
        String other = newCode();
        String third = newCode();
        String own = newCode();
        assertEquals(-301, this.<RegisterCodeInfo>await(cb -> referral.registerCode("NO-SUCH-CODE", cb)).getErrorCode());
        assertEquals(-302, this.<RegisterCodeInfo>await(cb -> referral.registerCode(own, cb)).getErrorCode());
        assertTrue(this.<RegisterCodeInfo>await(cb -> referral.registerCode(other, cb)).isSuccess());
        assertEquals(-303, this.<RegisterCodeInfo>await(cb -> referral.registerCode(third, cb)).getErrorCode());
    }

    @Test
    public void creditHistoryPagesNewestFirstAndEndsEmpty() throws Exception {
        String first = newCode();
        String middle = signInNewUser();
        String code = this.<ReferralCode>await(referral::requestCode).getContent().getCode();
        this.<RegisterCodeInfo>await(cb -> referral.registerCode(first, cb));
        signInNewUser();
        this.<RegisterCodeInfo>await(cb -> referral.registerCode(code, cb));
        signIn(middle);

        assertEquals("invite", this.<CreditHistory>await(cb -> referral.requestCreditHistory(1, 1, cb)).getContent().getCredits().get(0).getReason());
        assertEquals("register", this.<CreditHistory>await(cb -> referral.requestCreditHistory(2, 1, cb)).getContent().getCredits().get(0).getReason());
        CreditHistory past = this.<CreditHistory>await(cb -> referral.requestCreditHistory(2, 2, cb)).getContent();
        assertTrue(past.getCredits().isEmpty());
        assertEquals(2, past.getTotalCount());
    }

    @Test
    public void viewedItemsTurnPopularAndLeaveThePersonalList() throws Exception {
        String user = signInNewUser();
        ReferralRoutes.paid.put(user, 120d);
        String a = user + "a", b = user + "b", c = user + "c";
        JoypleRecommendRequestParam param = new JoypleRecommendRequestParam(Arrays.asList(a, b, c));
        assertTrue(this.<Void>await(cb -> recommend.RequestInfo(param, cb)).isSuccess());
        List<JoypleRecommendItem> personal = recommend.GetItems(ItemType.PERSONAL);
        assertEquals(3, personal.size());
        assertEquals(2, recommend.GetUserPurchasePower().getGrade());

        assertTrue(this.<Void>await(cb -> recommend.ViewLog(personal.subList(1, 2), cb)).isSuccess());
        this.<Void>await(cb -> recommend.RequestInfo(param, cb));
        assertEquals(b, recommend.GetItems(ItemType.POPULAR).get(0).getProductId());
        assertEquals(Arrays.asList(a, c), Arrays.asList(recommend.GetItems(ItemType.PERSONAL).get(0).getProductId(),
                recommend.GetItems(ItemType.PERSONAL).get(1).getProductId()));
    }

    @Test
    public void nothingIsRecommendedBeforeRequestInfo() throws Exception {
        signInNewUser();
        assertTrue(recommend.GetItems(ItemType.POPULAR).isEmpty());
        assertNull(recommend.GetUserPurchasePower());
    }
}

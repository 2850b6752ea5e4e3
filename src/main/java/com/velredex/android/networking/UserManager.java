/*
 * Wraps the app's REST calls and the signed-in user's local state behind one object. Each public
 * request method builds an endpoint URL, and a JSON body where needed, hands it to one of the
 * injected service interfaces, and returns an Observable or Single that subscribes on the io
 * scheduler and delivers on the Android main thread. A few calls also write back into
 * UserDataStore when they succeed (login, account creation, purchases, follow and unfollow,
 * fetching the current user), so the cached User stays in step with the server. Session state is
 * userComponent, a per-user dependency graph built from the stored User only after the user and
 * token have been saved, and torn down by closeUserSession. Most calls print errors and then still
 * pass them on, so subscribers must handle onError themselves.
 */
package com.velredex.android.networking;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.velredex.android.DataModels.AnonymousAvatar;
import com.velredex.android.DataModels.Attachment;
import com.velredex.android.DataModels.Beat;
import com.velredex.android.DataModels.Category;
import com.velredex.android.DataModels.ChatMessage;
import com.velredex.android.DataModels.ChatThread;
import com.velredex.android.DataModels.Comment;
import com.velredex.android.DataModels.CommentResponse;
import com.velredex.android.DataModels.Creator;
import com.velredex.android.DataModels.Device;
import com.velredex.android.DataModels.DeviceStatus;
import com.velredex.android.DataModels.Document;
import com.velredex.android.DataModels.FriendlistResponse;
import com.velredex.android.DataModels.GIMGResponse;
import com.velredex.android.DataModels.HelpCategory;
import com.velredex.android.DataModels.HomeResponse;
import com.velredex.android.DataModels.Keys;
import com.velredex.android.DataModels.LoginResponseJava;
import com.velredex.android.DataModels.Notification;
import com.velredex.android.DataModels.NotificationResponse;
import com.velredex.android.DataModels.Post;
import com.velredex.android.DataModels.Quote;
import com.velredex.android.DataModels.ReactionBreakdown;
import com.velredex.android.DataModels.Requests.CloseReasonRequest;
import com.velredex.android.DataModels.Requests.ContactUsRequest;
import com.velredex.android.DataModels.Requests.CreateCallRequest;
import com.velredex.android.DataModels.Requests.CreateCommentRequest;
import com.velredex.android.DataModels.Requests.CreateLyfLinkRequest;
import com.velredex.android.DataModels.Requests.CreatePostRequest;
import com.velredex.android.DataModels.Requests.CreatePurchaseRequest;
import com.velredex.android.DataModels.Requests.CreateThreadRequest;
import com.velredex.android.DataModels.Requests.CreationRequest;
import com.velredex.android.DataModels.Requests.ForgotPasswordRequest;
import com.velredex.android.DataModels.Requests.IntegerValueRequest;
import com.velredex.android.DataModels.Requests.NewMessageRequest;
import com.velredex.android.DataModels.Requests.PromoCodeRequest;
import com.velredex.android.DataModels.Requests.ReportRequest;
import com.velredex.android.DataModels.Requests.ResetPasswordRequest;
import com.velredex.android.DataModels.Requests.UpdateBeatRequest;
import com.velredex.android.DataModels.Requests.UpdateMyDevice;
import com.velredex.android.DataModels.Requests.UserPropertyModel;
import com.velredex.android.DataModels.Requests.UserPurchaseModel;
import com.velredex.android.DataModels.Requests.UserPwdPropertyModel;
import com.velredex.android.DataModels.Requests.ValidationRequest;
import com.velredex.android.DataModels.Responses.LyfSupportStatus;
import com.velredex.android.DataModels.Responses.MessageResponse;
import com.velredex.android.DataModels.Responses.TokenResponse;
import com.velredex.android.DataModels.Responses.VideoCallSessionInfo;
import com.velredex.android.DataModels.ThreadUser;
import com.velredex.android.DataModels.User;
import com.velredex.android.DataModels.YouTubeResult;
import com.velredex.android.DataModels.YouTubeSingleResult;
import com.velredex.android.Util.Constants;
import com.velredex.android.Util.RxBus;
import com.velredex.android.Util.UserDataStore;
import com.velredex.android.Util.Util;
import com.velredex.android.Utility.AESEncryption;
import com.velredex.android.api.AuthService;
import com.velredex.android.api.ContentService;
import com.velredex.android.api.LyfBillingService;
import com.velredex.android.api.UserService;
import com.velredex.android.api.VideoCallService;
import com.velredex.android.di.UserComponent;
import com.velredex.android.di.UserModule;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Almost every request method follows one chain. doOnError only prints and does not swallow the
 * error. The doOnNext or doOnSuccess side effects sit upstream of observeOn, so they complete
 * before the value hops to the main thread. Nothing in a chain is retried or cached.
 */
public class UserManager {

    /**
     * Collaborators are set once in the constructor. The five services carry the HTTP calls,
     * userDataStore is the only local persistence this class reads or writes, and firebaseAuth is
     * read only by getFirebaseID.
     */
    private AuthService authService;
    private UserService userService;
    private ContentService contentService;
    private VideoCallService videoCallService;
    private LyfBillingService billingService;
    private UserDataStore userDataStore;
    private FirebaseAuth firebaseAuth;

    public void logOff(){
        // Logging off here consists only of posting an AuthorizationError event on the shared
        // RxBus; no token, user or session is cleared in this method. bus is declared at the end
        // of the class, but Java runs field initializers before the constructor body, so it is set
        // by the time this can be called.
        bus.post(new RxBusEvent.AuthorizationError());
    }

    public UserManager(AuthService authService,
                       UserService userService,
                       ContentService contentService,
                       VideoCallService videoCallService,
                       LyfBillingService billingService,
                       UserDataStore userDataStore,
                       FirebaseAuth firebaseAuth,
                       UserComponent.Builder userComponentBuilder){
        // The builder is stored unbuilt because a UserComponent needs a User, which exists only
        // after login, account creation or a previously stored user; startUserSession builds it.
        this.authService = authService;
        this.userService = userService;
        this.contentService = contentService;
        this.videoCallService = videoCallService;
        this.billingService = billingService;
        this.userDataStore = userDataStore;
        this.firebaseAuth = firebaseAuth;
        this.userComponentBuilder = userComponentBuilder;
    }

    /**
     * The same builder is reused on every startUserSession call, each time given a fresh
     * UserModule wrapping the user read from the store at that moment.
     */
    private UserComponent.Builder userComponentBuilder;

    /*
    Authentication
     */
    public Observable<LoginResponseJava> startSessionForUser(String email, String password){
        // A format with a single %s and one argument returns that literal unchanged, so this is
        // just the token endpoint.
        String url = String.format("%s", "https://api.app.example/token");

        // Gson's addProperty escapes quotes and backslashes in the values, so any password still
        // yields valid JSON; a null email or password is written as JSON null rather than the text
        // null.
        JsonObject loginJson = new JsonObject();
        loginJson.addProperty("email", email);
        loginJson.addProperty("password", password);

        // RequestBody.create(MediaType, String) encodes the text in the media type's charset, here
        // UTF-8, and the same media type is used by jsonBody further down.
        RequestBody authRequest = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), loginJson.toString());

        return authService.authenticate(url, authRequest)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(loginResponse -> {
                    // The order matters. The token and user are saved before startUserSession,
                    // which reads the stored user back and builds userComponent only if it is
                    // non-null. updateSessionTime stamps the login moment in whole seconds. All of
                    // this finishes before the subscriber on the main thread receives the
                    // response.
                    setAuthToken(loginResponse.getToken());
                    userDataStore.updateUser(loginResponse.getUser());
                    updateSessionTime();
                    startUserSession();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    Monetization
     */

    public Single<UserPurchaseModel> buyVideoWithCoins(){
        String url = String.format("%s/purchases", "https://api.app.example/me");
        // Uses CreatePurchaseRequest's two-integer constructor with fixed arguments, so nothing
        // from the caller goes into this body; the success handling matches createPurchase.
        CreatePurchaseRequest purchaseRequest = new CreatePurchaseRequest(4,6);

        return billingService.createPurchase(url, purchaseRequest.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(userPurchaseModel -> {
                    // The returned purchase is appended to the cached user's list and the whole
                    // user is saved again, so local purchase checks see it without refetching. If
                    // the cached user or its purchases list is null, this callback throws, and
                    // RxJava turns the success into an error for the subscriber.
                    User user = getUser();
                    List<UserPurchaseModel> purchases = user.getPurchases();
                    purchases.add(userPurchaseModel);
                    user.setPurchases(purchases);
                    updateLocalUser(user);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<UserPurchaseModel> createPurchase(String purchaseToken, String productId){
        String url = String.format("%s/purchases", "https://api.app.example/me");
        // The constructor takes productId first and purchaseToken second, the reverse of this
        // method's parameter order, so keep the argument order when editing.
        CreatePurchaseRequest purchaseRequest = new CreatePurchaseRequest(productId, purchaseToken);

        return billingService.createPurchase(url, purchaseRequest.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(userPurchaseModel -> {
                    User user = getUser();
                    List<UserPurchaseModel> purchases = user.getPurchases();
                    purchases.add(userPurchaseModel);
                    user.setPurchases(purchases);
                    updateLocalUser(user);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<UserPurchaseModel> createSubscription(String defaultId){
        // Posts a one-argument request to the subscribe path, then records the returned model in
        // the cached user's purchases list exactly as a one-time purchase is recorded.
        String url = String.format("%s/subscribe", "https://api.app.example/me");
        CreatePurchaseRequest purchaseRequest = new CreatePurchaseRequest(defaultId);


        return billingService.createSubscription(url, purchaseRequest.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(userPurchaseModel -> {
                    User user = getUser();
                    List<UserPurchaseModel> purchases = user.getPurchases();
                    purchases.add(userPurchaseModel);
                    user.setPurchases(purchases);
                    updateLocalUser(user);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    Utility
     */
    public String getFirebaseID(){
        // Returns the current Firebase user's uid, or an empty string when no user is signed in,
        // so the result is never null.
        if (firebaseAuth.getCurrentUser() != null){
            return firebaseAuth.getCurrentUser().getUid();
        }

        return "";
    }

    /*
    Monetization
     */

    public Observable<MessageResponse> submitPromo(PromoCodeRequest promoCodeRequest){
        // Posts the promo request's own JSON; the empty doOnNext leaves the server's
        // MessageResponse untouched for the caller.
        String url = String.format("%s/promotions", "https://api.app.example/me");

        return authService.requestPromoCode(url, promoCodeRequest.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<TokenResponse> validateValue(ValidationRequest request){
        // validateValue and authenticatedValidation use the same authService.validate call and
        // body; they differ only in the path, which here lies outside the me path and in the other
        // under it.
        String url = String.format("%s", "https://api.app.example/validate");

        return authService.validate(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(tokenResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Observable<TokenResponse> authenticatedValidation(ValidationRequest request){
        // Same validate call as validateValue, sent to the validation path under me.
        String url = String.format("%s", "https://api.app.example/me/validation");

        return authService.validate(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(tokenResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    User commands
     */

    public Observable<MessageResponse> updateUser(){
        // Sends the entire cached User as serialized by its own jsonBody, so local edits made
        // through updateLocalUser reach the server only when this is called. getUser().jsonBody()
        // runs at call time, so a null cached user throws before any Observable exists.
        String url = String.format("%s", "https://api.app.example/me");

        return authService.updateUser(url, getUser().jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> endConversation(ChatThread thread, Integer reasonId){
        // Closes a thread with a reason id carried in a CloseReasonRequest; endLyfSupportThread
        // uses the same close path but sends no body and goes through contentService.
        String url = String.format("%s/%s/close", "https://api.app.example/thread", thread.getThreadId());

        CloseReasonRequest request = new CloseReasonRequest();
        request.setReason_id(reasonId);

        return authService.endConvo(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> revealIdentity(ChatThread thread){
        // This URL is identical to the ones getThread and deleteThread build for the same thread,
        // so only the service method called tells the operations apart.
        String url = String.format("%s/%s", "https://api.app.example/thread", thread.getThreadId());

        return authService.revealIdentity(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> endLyfSupportThread(String threadId){
        // Bodyless close of a thread given only its id string.
        String url = String.format("%s/%s/close", "https://api.app.example/thread", threadId);

        return contentService.closeThread(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> deleteAccount(){
        // Only the server account is deleted here; the cached user, auth token and userComponent
        // are untouched, and closeUserSession and clearUserToken are the separate calls that clear
        // them.
        String url = String.format("%s", "https://api.app.example/me");

        return userService.deleteAccount(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> addFriend(Integer id){
        // addFriend, requestFriend and removeFriend all build the same friend/{id} URL; only the
        // userService method differs, so changing this path does not move the other two.
        String url = String.format("%s/%s", "https://api.app.example/friend", id);

        return userService.addFriend(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> requestFriend(Integer id){
        // Same friend/{id} URL as addFriend, sent through userService.requestFriend.
        String url = String.format("%s/%s", "https://api.app.example/friend", id);

        return userService.requestFriend(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> blockUser(Integer id){
        // Same user/{id}/hide path that hideAllBeat builds from a beat's creator, but sent through
        // userService.hideUser with the id passed in directly.
        String url = String.format("%s/%s/hide", "https://api.app.example/user", id);

        return userService.hideUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }



    public Single<MessageResponse> removeFriend(Integer id){
        // Same friend/{id} URL as addFriend, sent through userService.removeFriend.
        String url = String.format("%s/%s", "https://api.app.example/friend", id);

        return userService.removeFriend(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> forgotPassword(ForgotPasswordRequest request){
        // The base ends with a slash, so %sforgot gives .../forgot without a doubled slash;
        // methods whose base has no trailing slash put the slash in the pattern instead, as in
        // "%s/purchases".
        String url = String.format("%sforgot", "https://api.app.example/");

        return userService.forgotPassword(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Single<MessageResponse> resetPassword(ResetPasswordRequest request){
        // Goes through userService.forgotPassword as well, with the reset path and a
        // ResetPasswordRequest body, so the two password flows share one service method and differ
        // only by URL and body.
        String url = String.format("%sreset", "https://api.app.example/");

        return userService.forgotPassword(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Document>> getDocuments(){
        // Unpaged fetch of the document list; the empty success callback passes the list through
        // unchanged.
        String url = String.format("%sdocuments", "https://api.app.example/");

        return contentService.getDocuments(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(documents -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<HelpCategory>> getHelpContent(){
        String url = String.format("%shelp", "https://api.app.example/");

        return contentService.getHelpContent(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(helpCategories -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<HomeResponse> getHomePage(){
        String url = String.format("%s/home/?v=2", "https://api.app.example/me");

        return contentService.getHomePage()
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(homePage -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> setNotificationProperty(Integer propertyId, Integer propertyValue){
        // The same type id and flag go into the request body and into the cached settings.
        UserPropertyModel userProperty = new UserPropertyModel();
        userProperty.setType_id(propertyId);
        userProperty.setEnabled_flag(propertyValue);

        User user = getUser();
        // The cached settings list is indexed by propertyId - 1, so ids count from 1 in list
        // order: propertyId 3 updates settings.get(2). An id of 0, or one above the list size,
        // throws IndexOutOfBoundsException right here, before any request is built.
        user.getSettings().get(propertyId -1).setEnabled_flag(propertyValue);
        // The local user is saved at call time, not on success, so the cached flag changes even if
        // the returned Single is never subscribed or the request fails.
        updateLocalUser(user);

        String url = String.format("%s/notifications", "https://api.app.example/me");
        return authService.updateNotifications(url, userProperty.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> setUserProperty(Integer propertyId, Integer propertyValue){
        // Unlike setNotificationProperty, nothing is changed locally; only the type id and integer
        // flag are posted to the properties path.
        UserPropertyModel userProperty = new UserPropertyModel();
        userProperty.setType_id(propertyId);
        userProperty.setEnabled_flag(propertyValue);

        String url = String.format("%s/properties", "https://api.app.example/me");

        return authService.updateUser(url, userProperty.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> setUserPassword(Integer propertyId, String password){
        // Uses the same property shape, but UserPwdPropertyModel carries the password string in
        // its enabled_flag field, and it is sent to the same properties path and service call as
        // setUserProperty.
        UserPwdPropertyModel userProperty = new UserPwdPropertyModel();
        userProperty.setType_id(propertyId);
        userProperty.setEnabled_flag(password);

        String url = String.format("%s/properties", "https://api.app.example/me");

        return authService.updateUser(url, userProperty.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginResponseJava> createAccount(CreationRequest request){
        // The creation=true query flag is what separates this from a plain update of the me path,
        // and the answer is a login response.
        String url = String.format("%s?creation=true", "https://api.app.example/me");

        return authService.createAccount(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(loginResponse -> {
                    // Here the user is stored before the token, the reverse of
                    // startSessionForUser. Both are saved before startUserSession, which is the
                    // step that needs the stored user.
                    userDataStore.updateUser(loginResponse.getUser());
                    setAuthToken(loginResponse.getToken());
                    updateSessionTime();
                    startUserSession();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Category>> getCategories(){
        // Unpaged category list.
        String url = String.format("%s", "https://api.app.example/categories");

        return contentService.getCategories(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(categories -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<VideoCallSessionInfo> createCall(String threadId, List<ThreadUser> recipients){
        // The thread id appears twice, in the path and in the body's id field, next to the
        // recipients list.
        String url = String.format("%svideo/%s", "https://api.app.example/", threadId);

        CreateCallRequest request = new CreateCallRequest();
        request.setId(threadId);
        request.setUsers(recipients);

        return videoCallService.startCall(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(message -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<ReactionBreakdown>> getReactionsForPost(Post post, Integer page){
        // Post reactions use the supporters path and comment reactions the reactors path, but both
        // are parsed by getReactionForPost into ReactionBreakdown lists. The page goes in as p, so
        // page 0 gives ?p=0, and a null page formats as the text null.
        String url = String.format("%s/%s/supporters/?p=%s", "https://api.app.example/post", post.getPostId(), page);

        return contentService.getReactionForPost(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(reactionBreakdowns -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Single<List<ReactionBreakdown>> getReactionsForComment(Comment comment, Integer page){
        // Same parser as getReactionsForPost, under comment/{id}/reactors.
        String url = String.format("%s/%s/reactors/?p=%s", "https://api.app.example/comment", comment.getCommentId(), page);

        return contentService.getReactionForPost(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(reactionBreakdowns -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<List<AnonymousAvatar>> getAvatars(){
        // Unpaged list of anonymous avatars.
        String url = String.format("%savatars", "https://api.app.example/");

        return contentService.getAvatars(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(anonymousAvatars -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }






    public Single<List<Beat>> getBeats(BeatType type){
        // The enum constant's name is the last path segment, so BeatType.recent gives
        // beats/recent; renaming a constant changes the URL.
        String url = String.format("%s/%s", "https://api.app.example/beats", type.name());
        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Quote>> getQuotes(){
        // %s%s simply joins the base and the quotes segment.
        String url = String.format("%s%s", "https://api.app.example/", "quotes");
        return contentService.getQuotes(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Beat>> searchBeats(Integer categoryId, String searchText, Integer sortOrder, Integer page){
        // Query values are placed as p, s, search, not in argument order. For categoryId 7,
        // searchText x, sortOrder 1 and page 2 the result is category/7/beats/?p=2&s=1&search=x.
        // searchText goes in without URL encoding, unlike in searchGoogleImages, so it must
        // already be fit for a query string.
        String url = String.format("%s/%s/beats/?p=%s&s=%s&search=%s", "https://api.app.example/category", categoryId, page, sortOrder, searchText);
        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Beat>> getMyFollows(String searchText, Integer sortOrder, Integer page){
        // Same query layout as searchBeats, under me/following, with no category segment.
        String url = String.format("%s/following?p=%s&s=%s&search=%s", "https://api.app.example/me", page, sortOrder, searchText);

        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Beat>> getMyBeats(String searchText, Integer page){
        // My own beats take only a page and search text; no sort value is sent.
        String url = String.format("%s/beats/?p=%s&search=%s", "https://api.app.example/me", page, searchText);

        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Beat>> getYourFollows(Integer userId, String searchText, Integer sortOrder, Integer page){
        // Same query as getMyFollows, but under user/{userId}/following for another user.
        String url = String.format("%s/%s/following?p=%s&s=%s&search=%s", "https://api.app.example/user", userId, page, sortOrder, searchText);

        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<List<Beat>> getBeatsForCategory(Integer category){
        // Unpaged and unfiltered: no query string at all.
        String url = String.format("%s/%s/beats", "https://api.app.example/category", category);

        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> notificationRead(Notification notification){
        // Bodyless post through the shared post call; the notification is identified only by
        // getNotification_id in the path.
        String url = String.format("%snotification/%s", "https://api.app.example/", notification.getNotification_id());
        return contentService.readNotification(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Notification>> getNotifications(Integer page){
        // Version-one list, paged with p and parsed as a plain list; getNotificationsV2 uses the
        // v2 base, a parameter named page, and a NotificationResponse wrapper.
        String url = String.format("%s/notifications?p=%s", "https://api.app.example/me", page);

        return contentService.getNotifications(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(notifications -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<NotificationResponse> getNotificationsV2(Integer page){
        // The v2 base ends with a slash, so the pattern adds me/notifications/ without a leading
        // slash.
        String url = String.format("%sme/notifications/?page=%s", "https://api.app.example/v2/", page);

        return contentService.getNotificationsV2(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(notificationResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Notification>> getFriendRequests(){
        // Same endpoint and parser as getNotifications, filtered with t=1; no page parameter is
        // sent.
        String url = String.format("%s/notifications?t=1", "https://api.app.example/me");

        return contentService.getNotifications(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(notifications -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<MessageResponse> completeBeat(Beat beat){
        // completeBeat, reactivateBeat, hideBeat, hideAllBeat and getPurchaseAvatar all use the
        // same bodyless contentService.post and differ only in the path.
        String url = String.format("%s/%s/complete", "https://api.app.example/beat", beat.getBeatId());
        return contentService.post(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> reactivateBeat(Beat beat){
        String url = String.format("%s/%s/reactivate", "https://api.app.example/beat", beat.getBeatId());
        return contentService.post(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> deleteBeat(Beat beat){
        // contentService.delete yields an Observable, so the delete methods for beat, thread,
        // LyfLink, comment and post return Observable while most other calls return Single.
        String url = String.format("%s/%s", "https://api.app.example/beat", beat.getBeatId());
        return contentService.delete(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Observable<MessageResponse> deleteThread(ChatThread thread){
        String url = String.format("%s/%s", "https://api.app.example/thread", thread.getThreadId());
        return contentService.delete(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Observable<MessageResponse> deleteLyfLink(ChatThread thread){
        // Takes a ChatThread but deletes under the lyflink path, using the thread's id.
        String url = String.format("%s/%s", "https://api.app.example/lyflink", thread.getThreadId());
        return contentService.delete(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> deleteComment(Comment comment){
        String url = String.format("%scomment/%s", "https://api.app.example/", comment.getCommentId());
        return contentService.delete(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> hideBeat(Beat beat){
        String url = String.format("%s/%s/hide", "https://api.app.example/beat", beat.getBeatId());
        return contentService.post(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> hideAllBeat(Beat beat){
        // Hides by the beat's creator user id, not the beat id, so beat.getCreator() must be
        // non-null when this is called.
        String url = String.format("%s/%s/hide", "https://api.app.example/user", beat.getCreator().getUserId());
        return contentService.post(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> followBeat(Beat beat){
        // followBeat and unfollowBeat share the followBeat service call and differ only in the
        // follow or unfollow path segment.
        String url = String.format("%s/%s/follow", "https://api.app.example/beat", beat.getBeatId());
        return contentService.followBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {
                    // On success the beat object that was passed in is appended to the cached
                    // following list as is, with no check for an entry that already has the same
                    // id. The store is read directly here, which is the same store getUser reads.
                    User user = userDataStore.getUser();
                    List<Beat> following = user.getFollowing();
                    following.add(beat);
                    user.setFollowing(following);
                    userDataStore.updateUser(user);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> unfollowBeat(Beat beat){
        String url = String.format("%s/%s/unfollow", "https://api.app.example/beat", beat.getBeatId());
        return contentService.followBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {
                    User user = userDataStore.getUser();
                    List<Beat> following = user.getFollowing();
                    // Only the first entry whose id equals the beat's is removed. Ids are compared
                    // with equals, so they match by value, not identity. The break right after
                    // remove is needed, because continuing a for-each after List.remove throws
                    // ConcurrentModificationException on the next step. If nothing matches, the
                    // list is saved unchanged.
                    for (Beat followingBeat : following){
                        if (followingBeat.getBeatId().equals(beat.getBeatId())){
                            following.remove(followingBeat);
                            break;
                        }
                    }
                    user.setFollowing(following);
                    userDataStore.updateUser(user);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Beat> getBeat(Beat beat){
        // getBeat(Beat) uses only the beat's id and returns a freshly fetched Beat, not the one
        // passed in.
        String url = String.format("%s/%s", "https://api.app.example/beat", beat.getBeatId());
        return contentService.getBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(returnedBeat -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Beat> getBeat(String beatId){
        // getBeat(String) and getBeatById build the same URL and make the same call.
        String url = String.format("%s/%s", "https://api.app.example/beat", beatId);
        return contentService.getBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(returnedBeat -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Beat> getBeatById(String beatId){
        String url = String.format("%s/%s", "https://api.app.example/beat", beatId);
        return contentService.getBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(returnedBeat -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Single<MessageResponse> postBeat(Beat beat){
        // Sends the beat's own JSON to beat/{beatId}, so the beat must already carry its id.
        // updateBeat targets the same path but sends only an UpdateBeatRequest body through a
        // different service call.
        String url = String.format("%s/%s", "https://api.app.example/beat", beat.getBeatId());
        return contentService.postBeat(url, beat.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(message -> {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }




    public Single<MessageResponse> updateBeat(UpdateBeatRequest updateBeatRequest, String beatId){
        String url = String.format("%s/%s", "https://api.app.example/beat", beatId);
        return contentService.updateBeat(url, updateBeatRequest.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(message -> {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }




    public Single<List<Post>> getPostsForBeat(Beat beat, Integer page, Integer sort){
        // Paged with p and sorted with s, both inserted as formatted by %s.
        String url = String.format("%s/%s/posts/?p=%s&s=%s", "https://api.app.example/beat", beat.getBeatId(), page, sort);

        return contentService.getPostsForBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(posts -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Post> getPost(Post post){
        // getPost and getPostById differ only in whether the id comes from a Post or a string.
        String url = String.format("%s/%s", "https://api.app.example/post", post.getPostId());
        return contentService.getPost(url)
                .doOnError(throwable -> { throwable.printStackTrace(); })
                .doOnSuccess(returnedPost -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Single<Post> getPostById(String id){
        String url = String.format("%s/%s", "https://api.app.example/post", id);
        return contentService.getPost(url)
                .doOnError(throwable -> { throwable.printStackTrace(); })
                .doOnSuccess(returnedPost -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<MessageResponse> submitPostToBeat(CreatePostRequest request, Beat beat){
        // Creation goes through genericSubmitContent on beat/{id}/posts; updatePost uses
        // genericUpdateContent on post/{id}.
        String url = String.format("%s/%s/posts", "https://api.app.example/beat", beat.getBeatId());
        return contentService.genericSubmitContent(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> updatePost(Post post, CreatePostRequest request, Beat beat){
        // Updates by post id through genericUpdateContent. This resolves to the same post/{id} URL
        // that getPost and deletePost build, because the base here ends with a slash.
        String url = String.format("%spost/%s", "https://api.app.example/", post.getPostId());
        return contentService.genericUpdateContent(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(message -> {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MessageResponse> deletePost(Post post){
        String url = String.format("%s/%s", "https://api.app.example/post", post.getPostId());
        return contentService.delete(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> reactToPost(Post post, Integer value){
        // The reaction value travels as the type field of IntegerValueRequest; posts use the
        // support path, while reactToComment uses the reaction path.
        IntegerValueRequest request = new IntegerValueRequest();
        request.setType(value);

        String url = String.format("%s/%s/support", "https://api.app.example/post", post.getPostId());
        return contentService.reactTo(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> reactToComment(Comment comment, Integer value){
        IntegerValueRequest request = new IntegerValueRequest();
        request.setType(value);

        String url = String.format("%s/%s/reaction", "https://api.app.example/comment", comment.getCommentId());
        return contentService.reactTo(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<CommentResponse> getCommentsForPost(Post post, Integer page){
        // The query always fixes s=1 and cid=-1, with only the page varying. getCommentHighlight
        // instead fixes p=0 and offset=0 and passes a real cid. Both are parsed by
        // getCommentsForBeat into a CommentResponse.
        String url = String.format("%s/%s/comments?p=%s&s=1&cid=%s", "https://api.app.example/post", post.getPostId(), page, "-1");

        return contentService.getCommentsForBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(commentResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<CommentResponse> getCommentHighlight(Post post, String cid){
        // The cid string goes in as given, and the first page is always requested.
        String url = String.format("%s/%s/comments?p=0&s=1&cid=%s&offset=0", "https://api.app.example/post", post.getPostId(), cid);

        return contentService.getCommentsForBeat(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(commentResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Comment>> getCommentReplies(Comment comment, Integer page){
        // Replies are sorted with a parameter named sort, not s as in the other lists.
        String url = String.format("%s/%s/replies/?p=%s&sort=1", "https://api.app.example/comment", comment.getCommentId(), page);

        return contentService.getRepliesForComment(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(comments -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> submitCommentToPost(CreateCommentRequest request, Post parentPost){
        // Same genericSubmitContent call as submitPostToBeat, aimed at the post's comments path.
        String url = String.format("%s/%s/comments", "https://api.app.example/post", parentPost.getPostId());
        return contentService.genericSubmitContent(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }




    public Single<YouTubeResult> searchYouTube(String query){
        // The query replaces the single %s with no URL encoding, so it must already be encoded.
        // The template caps each call at 12 results and asks for strict safe search and videos
        // only.
        String baseUrl = "https://www.googleapis.com/youtube/v3/search/?part=id,snippet&maxResults=12&q=%s&safeSearch=strict&type=video&key=YOUR_YOUTUBE_API_KEY";
        String formattedUrl = String.format(baseUrl, query);

        return contentService.getYouTubeVideos(formattedUrl)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(videoResult -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<YouTubeSingleResult> getYouTubeVideo(String query){
        // Here the argument is a video id, placed in the id parameter, and the response is parsed
        // as a single-video result.
        String baseUrl = "https://www.googleapis.com/youtube/v3/videos?part=snippet&id=%s&key=YOUR_YOUTUBE_API_KEY";
        String formattedUrl = String.format(baseUrl, query);

        return contentService.getYouTubeVideo(formattedUrl)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(videoResult -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<GIMGResponse> searchGoogleImages(String query){
        // Built by concatenation, not String.format. The query and the fields spec go through
        // URLEncoder.encode, which turns a space into + and commas, slashes and parentheses into
        // percent escapes; "red car" becomes red+car.
        String baseUrl = "https://www.googleapis.com/customsearch/v1?key=YOUR_GOOGLE_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q=";

        baseUrl += URLEncoder.encode(query);
        // start=0 with num=8 asks for the first eight image results.
        baseUrl += "&start=0&num=8&";
        baseUrl += "searchType=image&";
        baseUrl += "fields=";
        // The fields filter limits the response to each item's link, title and thumbnail link,
        // plus the next page's start index.
        baseUrl += URLEncoder.encode("items(link, title, image/thumbnailLink), queries(nextPage/startIndex)");

        return contentService.getGoogleImages(baseUrl)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(videoResult -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<User> getRemoteUser(){

        // This is the only user fetch that overwrites the cached user on success; getUserById and
        // getExternalUser fetch other users without storing them.
        return contentService.getUser("https://api.app.example/me")
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(user -> userDataStore.updateUser(user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<User> getUserById(Integer id){
        String url = String.format("%s/%s", "https://api.app.example/user", id);

        return contentService.getUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(user -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<User> getUserById(String id){
        // The three single-user fetches by id build the same user/{id} URL; the String overload
        // formats its id verbatim.
        String url = String.format("%s/%s", "https://api.app.example/user", id);

        return contentService.getUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(user -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<User> getExternalUser(Integer id){
        String url = String.format("%s/%s", "https://api.app.example/user", id);

        return contentService.getUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(user -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Post>> getActivityForUser(Integer page){
        // The current user's paged activity, parsed as posts.
        String url = String.format("%s/activity?p=%s", "https://api.app.example/me", page);

        return contentService.getActivityForUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(posts -> { })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Beat>> getBeatsForUser(Integer id, Integer page, String search){
        // Another user's beats, paged with p and filtered by search inserted verbatim.
        String url = String.format("%s/%s/beats?p=%s&search=%s", "https://api.app.example/user", id, page, search);

        return contentService.getBeats(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(beats -> {   })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ChatThread> createLyfLinkThread(List<Category> categories){
        SecureRandom sr = new SecureRandom(); // Cryptographically secure!
        // Two independent 16-byte random values are drawn. Each becomes a 24-character Base64
        // string: 16 bytes are five full 3-byte groups plus one leftover byte, padded with ==.
        // NO_WRAP keeps line breaks out of the JSON.
        byte[] key = new byte[16];
        sr.nextBytes(key);

        SecureRandom sr2 = new SecureRandom(); // Cryptographically secure!
        byte[] key2 = new byte[16];
        sr2.nextBytes(key2);

        // key2 is sent as public_key and key as encoded_key; sendMessage later decodes the
        // thread's encoded and public key strings and hands the bytes to AESEncryption in that
        // order.
        String publicKey = Base64.encodeToString(key2, Base64.NO_WRAP);
        String encodedKey = Base64.encodeToString(key, Base64.NO_WRAP);
        // The thread id is a random UUID made on the client and becomes the last path segment; the
        // server answers with the new ChatThread.
        String threadId = UUID.randomUUID().toString();

        CreateLyfLinkRequest request = new CreateLyfLinkRequest();
        request.setPublic_key(publicKey);
        request.setEncoded_key(encodedKey);
        request.setCategories(categories);

        String url = String.format("%s/%s", "https://api.app.example/lyflink", threadId);
        return contentService.createLyfLink(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(newThread -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<LyfSupportStatus> checkLyfSupportStatus(){
        // Status check with no arguments and no local side effect.
        String url = String.format("%slyfsupport/status", "https://api.app.example/");
        return contentService.getLyfSupportStatus(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(threadStatus -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ChatThread> createLyfSupportThread(){
        // Same key and id generation as createLyfLinkThread, but with no categories, posted to the
        // lyfsupport path.
        SecureRandom sr = new SecureRandom(); // Cryptographically secure!
        byte[] key = new byte[16];
        sr.nextBytes(key);

        SecureRandom sr2 = new SecureRandom(); // Cryptographically secure!
        byte[] key2 = new byte[16];
        sr2.nextBytes(key2);

        String publicKey = Base64.encodeToString(key2, Base64.NO_WRAP);
        String encodedKey = Base64.encodeToString(key, Base64.NO_WRAP);
        String threadId = UUID.randomUUID().toString();

        CreateLyfLinkRequest request = new CreateLyfLinkRequest();
        request.setPublic_key(publicKey);
        request.setEncoded_key(encodedKey);

        String url = String.format("%slyfsupport/%s", "https://api.app.example/", threadId);
        return contentService.createLyfSupport(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(newThread -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> cancelLyfSupport(String threadId){
        // cancelLyfSupport and extendLyfSupportTime build the identical lyfsupport/{id} URL; only
        // the service method differs.
        String url = String.format("%slyfsupport/%s", "https://api.app.example/", threadId);
        return contentService.cancelLyfSupport(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> extendLyfSupportTime(String threadId){
        String url = String.format("%slyfsupport/%s", "https://api.app.example/", threadId);
        return contentService.extendLyfSupport(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ChatThread> createThread(List<Creator> participants){
        // The three thread-creating methods each repeat this key and UUID generation, so a change
        // to key size or encoding must be made in all three. This one also sends the participants
        // as users and posts to thread/{id}.
        SecureRandom sr = new SecureRandom(); // Cryptographically secure!
        byte[] key = new byte[16];
        sr.nextBytes(key);

        SecureRandom sr2 = new SecureRandom(); // Cryptographically secure!
        byte[] key2 = new byte[16];
        sr2.nextBytes(key2);

        String publicKey = Base64.encodeToString(key2, Base64.NO_WRAP);
        String encodedKey = Base64.encodeToString(key, Base64.NO_WRAP);
        String threadId = UUID.randomUUID().toString();

        CreateThreadRequest request = new CreateThreadRequest();
        request.setPublic_key(publicKey);
        request.setEncoded_key(encodedKey);
        request.setUsers(participants);

        String url = String.format("%s/%s", "https://api.app.example/thread", threadId);
        return contentService.createThread(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(newThread -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Creator>> getFriendsForUser(Integer page, Boolean filterActive){
        // filterActive is unboxed for the ternary, so a null Boolean throws NullPointerException
        // at call time; true sends filter_chat=1 and false sends filter_chat=0.
        String url = String.format("%s/friends/?p=%s&filter_chat=%s", "https://api.app.example/me", page, filterActive ? 1 : 0);

        return contentService.getFriendsForUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(creators -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<FriendlistResponse> getFriendlistForUser(Integer page, String filterString){
        // The friendlist path returns a FriendlistResponse wrapper rather than a plain list;
        // filterString goes in verbatim as search.
        String url = String.format("%s/friendlist?p=%s&search=%s", "https://api.app.example/me", page, filterString);

        return contentService.getFriendlistForUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(friendlistResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Keys> getKeys(){
        // Unparameterized fetch of the Keys model.
        String url = String.format("%skeys", "https://api.app.example/");
        return contentService.getKeys(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(keys -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> report(Constants.ReportType reportType, String id, String text){
        String url = "";

        // The path is chosen by the enum constant's ordinal, not its name: 0 beat, 1 post, 2 user,
        // 3 thread, 4 comment. Adding or reordering constants in Constants.ReportType therefore
        // sends reports to different paths.
        switch(reportType.ordinal()){
            case 0:
                url = String.format("%s/%s/report", "https://api.app.example/beat", id);
                break;
            case 1:
                url = String.format("%s/%s/report", "https://api.app.example/post", id);
                break;
            case 2:
                url = String.format("%s/%s/report", "https://api.app.example/user", id);
                break;
            case 3:
                url = String.format("%s/%s/report", "https://api.app.example/thread", id);
                break;
            case 4:
                url = String.format("%s/%s/report", "https://api.app.example/comment", id);
                break;
        }

        // Only the free text goes in the body; what is being reported is identified entirely by
        // the path.
        ReportRequest request = new ReportRequest();
        request.setText(text);
        return contentService.report(url, request.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<Creator>> getFollowersForBeat(Beat beat, Integer page, String filter){
        // A beat's followers come back as Creator objects through the same parser as the friends
        // list.
        String url = String.format("%s/%s/followers?p=%s&search=%s", "https://api.app.example/beat", beat.getBeatId(), page, filter);

        return contentService.getFriendsForUser(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(creators -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<User>> searchFriendsForUser(Integer page, Boolean filterActive, String search){
        // Same friends path and filter flag as getFriendsForUser, plus search, but parsed into
        // User objects by getUsersForUrl; a null filterActive throws here too.
        String url = String.format("%s/friends/?p=%s&filter_chat=%s&search=%s", "https://api.app.example/me", page, filterActive ? 1 : 0, search);

        return contentService.getUsersForUrl(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(users -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<ChatThread>> getThreads(Integer page){
        // The current user's threads, paged with p.
        String url = String.format("%s/threads?p=%s", "https://api.app.example/me", page);

        return contentService.getThreads(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(chatThreads -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ChatThread> getThread(ChatThread thread){
        // getThread overloads differ only in where the id comes from; the URL equals the one
        // revealIdentity uses.
        String url = String.format("%sthread/%s", "https://api.app.example/", thread.getThreadId());

        return contentService.getThread(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(chatThread -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ChatThread> getThread(String id){
        String url = String.format("%sthread/%s", "https://api.app.example/", id);

        return contentService.getThread(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(chatThread -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<ChatMessage>> getMessages(String threadId, Integer page){
        // Paged read of a thread's messages; each success is written to the log at error level
        // with the tag INFO.
        String url = String.format("%s/%s/messages?p=%s", "https://api.app.example/thread", threadId, page);

        return contentService.getMessagesForThread(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(chatMessages -> {Log.e("INFO", "GET MESSAGES CALLED");})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<List<ChatMessage>> getMessagesSince(String threadId){
        // No page is sent; the newmessages path is parsed by the same getMessagesForThread call.
        String url = String.format("%s/%s/newmessages", "https://api.app.example/thread", threadId);

        return contentService.getMessagesForThread(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(chatMessages -> {Log.e("INFO", "GET MESSAGES CALLED");})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Single<MessageResponse> sendContactUs(ContactUsRequest contactUsRequest){
            // This chain has no doOnError, so failures reach the subscriber without being printed
            // first.
            String url = String.format("%scontactus", "https://api.app.example/");

            return contentService.sendMessage(url, contactUsRequest.jsonBody())
                    .doOnSuccess(messageResponse -> {})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the message text is encrypted; messageId and attachments go into the body as given.
     * Base64 decoding and encryption run at call time, so malformed keys or an encryption failure
     * surface as a thrown exception from this method, not as an Rx error.
     */
    public Single<MessageResponse> sendMessage(ChatThread thread, String message, String messageId, List<Attachment> attachments) throws Exception {

        // Get key
        byte[] decryptViKeyDecoded = Base64.decode(thread.getEncodedKey(), Base64.NO_WRAP);
        // Both stored key strings are decoded with NO_WRAP; the encoded key's bytes are passed to
        // AESEncryption first and the public key's bytes second.
        byte[] decryptKeyDecoded = Base64.decode(thread.getPublicKey(), Base64.NO_WRAP);

        AESEncryption encryption = new AESEncryption(
                decryptViKeyDecoded, decryptKeyDecoded
        );

        // The ciphertext string replaces the plain message as the request's text.
        String outboundText = encryption.encrypt(message);

        NewMessageRequest request = new NewMessageRequest();
        request.setText(outboundText);
        request.setMessage_id(messageId);
        request.setAttachments(attachments);

        // The message is posted to thread/{id}/messages, the same path getMessages reads from with
        // a page query.
        String url = String.format("%s/%s/messages", "https://api.app.example/thread", thread.getThreadId(), request.getMessage_id());

        // Like sendContactUs, this chain prints nothing on error.
        return contentService.sendMessage(url, request.jsonBody())
                .doOnSuccess(messageResponse -> {

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    Two-factor verification of this device, by a code the server sends
     */
    public Single<DeviceStatus> getDevice(String pushId){
        // The push id names the device in the path. getDeviceCode posts to this same path and
        // submitDeviceCode appends code to it, so all three steps must use the same push id.
        String url = String.format("%s/device/%s", "https://api.app.example/me", pushId);

        return contentService.getDevice(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(deviceStatus -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Registers the device and has a code sent to it by the method it names (device.method_id).
     */
    public Single<MessageResponse> getDeviceCode(Device device, String pushId){
        String url = String.format("%s/device/%s", "https://api.app.example/me", pushId);

        // The body is the Device's own JSON, posted through the generic submit call.
        return contentService.genericSubmitContent(url, device.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<DeviceStatus> submitDeviceCode(String pushId, String code){
        String url = String.format("%s/device/%s/code", "https://api.app.example/me", pushId);

        // The code is wrapped as a one-field JSON object through jsonBody, and the answer is a
        // fresh DeviceStatus.
        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("code", code);

        return contentService.submitDeviceCode(url, jsonBody(codeJson))
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(deviceStatus -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Has a code sent to the new number; submitChangeDeviceCode then confirms the change.
     */
    public Single<MessageResponse> requestMobileNumberChange(String phone, String countryCode){
        // Posted through genericSubmitContent; submitChangeDeviceCode later sends the code
        // together with the same phone and country code to this path, through
        // genericUpdateContent.
        String url = String.format("%s/phone", "https://api.app.example/me");

        JsonObject phoneJson = new JsonObject();
        phoneJson.addProperty("phone", phone);
        phoneJson.addProperty("country_code", countryCode);

        return contentService.genericSubmitContent(url, jsonBody(phoneJson))
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MessageResponse> submitChangeDeviceCode(String code, String phone, String countryCode){
        String url = String.format("%s/phone", "https://api.app.example/me");

        JsonObject phoneJson = new JsonObject();
        // The code travels next to the phone and country code that requestMobileNumberChange sent,
        // under the same keys.
        phoneJson.addProperty("code", code);
        phoneJson.addProperty("phone", phone);
        phoneJson.addProperty("country_code", countryCode);

        return contentService.genericUpdateContent(url, jsonBody(phoneJson))
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Has a confirmation sent to the new address.
     */
    public Single<MessageResponse> requestEmailChange(String email){
        // One-field JSON with the new email, posted to me/email.
        String url = String.format("%s/email", "https://api.app.example/me");

        JsonObject emailJson = new JsonObject();
        emailJson.addProperty("email", email);

        return contentService.genericSubmitContent(url, jsonBody(emailJson))
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks the code sent for a password reset; the answer signs the user in (token, user).
     */
    public Observable<LoginResponseJava> submitForgotPasswordVerification(String keyId, String code){
        // Unlike startSessionForUser, this path stores neither token nor user and starts no
        // session; saving those from the LoginResponseJava is left to the subscriber.
        String url = String.format("%sforgot/%s", "https://api.app.example/", keyId);

        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("code", code);

        return authService.authenticate(url, jsonBody(codeJson))
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnNext(loginResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Buys the anonymous avatar (mask) with the user's coins.
     */
    public Single<MessageResponse> getPurchaseAvatar(Integer avatarId){
        // Bodyless post to me/avatars/{id}; unlike the store and coin purchases above, the cached
        // user is not updated here.
        String url = String.format("%s/avatars/%s", "https://api.app.example/me", avatarId);

        return contentService.post(url)
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private RequestBody jsonBody(JsonObject json){
        // Shared by the methods that build a JsonObject inline, with the same UTF-8 JSON media
        // type as the login body.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    public Single<MessageResponse> sendNotificationToken(UpdateMyDevice updateMyDevice){



        // The message is logged at error level before the call. No URL is passed, unlike the other
        // calls, so the path comes from the service itself.
        Log.e("INFO", "SENDING NOTIFICATION TOKEN");



        return authService.sendNotificationToken(updateMyDevice.jsonBody())
                .doOnError(throwable -> throwable.printStackTrace())
                .doOnSuccess(messageResponse -> {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Notes that the Lyf Support app dialog has been shown to this user.
     */
    public void setKeyIsShowedLyfSupportDialog(){
        userDataStore.setLyfSupportDialogShown();
    }

    public void clearUserToken(){
        // Clears only the stored token; the cached user, session time and userComponent stay until
        // closeUserSession.
        userDataStore.clearUserToken();
    }
    public String getAuthToken(){
        return userDataStore.getAuthToken();
    }
    public void setAuthToken(String token){
        // Stores the token as given; both login paths call this before startUserSession.
        userDataStore.setAuthToken(token);
    }

    private boolean startUserSession() {
        // Each successful call replaces userComponent with a new graph around the user read now,
        // so calling it again after updateLocalUser builds the module with the newer object. A
        // null stored user leaves userComponent as it was and returns false.
        User user = userDataStore.getUser();
        if (user != null) {
            // Setup our User session
            userComponent = userComponentBuilder
                    .sessionModule(new UserModule(user))
                    .build();
            return true;
        }
        return false;
    }

    private Single<String> scaleImageAndConvertToBase64(Bitmap bitmap) {
        // Emits a PNG data URI of the bitmap scaled to exactly 800 by 800 with filtering off,
        // ignoring aspect ratio, so a 1600×900 image is squeezed to 800×800. The prefix is added
        // after Util.base64Image, and the scaled copy is recycled only after encoding, because
        // base64Image must read its pixels first.
        return Single.create(emitter -> {

            int scaledWidth = 800;
            int scaledHeight = 800;
            Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
            String asString = Util.base64Image(scaledImage);
            asString = String.format("data:image/png;base64,%s", asString);
            scaledImage.recycle();

            emitter.onSuccess(asString);
        });
    }

    public User getUser() {
        // Reads the store on every call; startUserSession treats a null result as no session.
        return userDataStore.getUser();
    }

    public void updateLocalUser(User user) {

        // Saves locally only; updateUser() is the call that sends the cached user to the server.
        userDataStore.updateUser(user);
    }

    public void closeUserSession() {
        // Clears the user, the session start time and the graph, but not the auth token, which
        // clearUserToken handles.
        userDataStore.clearUser();
        userDataStore.setSessionStart(null);
        userComponent = null;
    }

    public boolean isUserSessionStartedOrStartSessionIfPossible() {
        // Returns true at once if a graph exists; otherwise it tries to build one from the stored
        // user, so a stored user is enough to restore a session without a new login call.
        if (userComponent != null || startUserSession())
            return true;
        return false;
    }

    public enum ContentType {lobby, chairside, all}

    /**
     * getBeats sends these constant names verbatim as URL segments, so their spelling and case are
     * part of the API path.
     */
    public enum BeatType {active, recommended, recent, mine}

    public UserComponent getUserComponent() {
        // Null until a session is started, and again after closeUserSession.
        return userComponent;
    }

    public void updateSessionTime() {
        // Stores the current time in whole seconds since the epoch; integer division drops the
        // milliseconds, so 12,345 ms becomes 12. getTime already returns long, so the casts change
        // nothing.
        long quotient = (long)(new Date().getTime()/1000);
        userDataStore.setSessionStart((long) quotient);
    }
    /**
     * Shared RxBus singleton; logOff is its only user here.
     */
    private RxBus bus = RxBus.INSTANCE;
    /**
     * Set by startUserSession, including from the login and account-creation callbacks that run
     * upstream of observeOn, and cleared by closeUserSession.
     */
    private UserComponent userComponent;
}

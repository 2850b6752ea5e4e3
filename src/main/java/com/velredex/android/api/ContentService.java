/*
 * Declares Retrofit endpoints for threads, messages, posts, beats, comments, notifications, users,
 * media searches, help content and device status, with JSON replies parsed into the listed data
 * models. Every method except getHomePage takes the complete address through @Url, so the caller
 * builds each path and query string, and a full address there replaces the Retrofit base URL.
 * Methods return RxJava Singles, apart from delete, which emits through an Observable. A non-2xx
 * reply reaches the subscriber as an error rather than as a body.
 */
package com.velredex.android.api;

import com.velredex.android.DataModels.AnonymousAvatar;
import com.velredex.android.DataModels.Beat;
import com.velredex.android.DataModels.Category;
import com.velredex.android.DataModels.ChatMessage;
import com.velredex.android.DataModels.ChatThread;
import com.velredex.android.DataModels.Comment;
import com.velredex.android.DataModels.CommentResponse;
import com.velredex.android.DataModels.Creator;
import com.velredex.android.DataModels.DeviceStatus;
import com.velredex.android.DataModels.Document;
import com.velredex.android.DataModels.FriendlistResponse;
import com.velredex.android.DataModels.GIMGResponse;
import com.velredex.android.DataModels.HelpCategory;
import com.velredex.android.DataModels.HomeResponse;
import com.velredex.android.DataModels.Keys;
import com.velredex.android.DataModels.Notification;
import com.velredex.android.DataModels.NotificationResponse;
import com.velredex.android.DataModels.Post;
import com.velredex.android.DataModels.Quote;
import com.velredex.android.DataModels.ReactionBreakdown;
import com.velredex.android.DataModels.Responses.LyfSupportStatus;
import com.velredex.android.DataModels.Responses.MessageResponse;
import com.velredex.android.DataModels.User;
import com.velredex.android.DataModels.YouTubeResult;
import com.velredex.android.DataModels.YouTubeSingleResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface ContentService {
    /**
     * The thread fields travel in the caller-built RequestBody, and the created thread comes back
     * parsed as a ChatThread.
     */
    @POST
    Single<ChatThread> createThread(@Url String url, @Body RequestBody body);

    @GET
    Single<List<ChatThread>> getThreads(@Url String url);

    @GET
    Single<ChatThread> getThread(@Url String url);

    @GET
    Single<Post> getPost(@Url String url);

    @POST
    Single<ChatThread> createLyfLink(@Url String url, @Body RequestBody body);

    @GET
    Single<FriendlistResponse> getFriendlistForUser(@Url String url);

    @GET
    Single<List<ChatMessage>> getMessagesForThread(@Url String url);

    /**
     * Parses the reply as a bare JSON array, while getNotificationsV2 below expects a wrapping
     * object instead. Each must be pointed at an endpoint of matching shape, or Gson parsing fails
     * and the Single errors.
     */
    @GET
    Single<List<Notification>> getNotifications(@Url String url);

    @GET
    Single<NotificationResponse> getNotificationsV2(@Url String url);

    /**
     * PUT without a body, so the target is identified entirely by the address.
     */
    @PUT
    Single<MessageResponse> readNotification(@Url String url);

    @POST
    Single<MessageResponse> sendMessage(@Url String url, @Body RequestBody body);

    @GET
    Single<List<Beat>> getBeats(@Url String url);

    @GET
    Single<Beat> getBeat(@Url String url);

    @GET
    Single<List<Post>> getPostsForBeat(@Url String url);

    @POST
    Single<MessageResponse> postBeat(@Url String url, @Body RequestBody body);

    @POST
    Single<MessageResponse> reactTo(@Url String url, @Body RequestBody body);

    /**
     * Unlike the rest of this interface it returns an Observable, which for a Retrofit call emits
     * the one parsed reply and then completes.
     */
    @DELETE
    Observable<MessageResponse> delete(@Url String url);

    @PUT
    Single<MessageResponse> closeThread(@Url String url);

    /**
     * POST with neither body nor fields, so everything the server needs must be encoded in the
     * address.
     */
    @POST
    Single<MessageResponse> post(@Url String url);

    /**
     * These generic update and submit calls let the caller choose both the address and the body.
     * Only a MessageResponse is parsed back, so reply fields outside that model are ignored by
     * Gson.
     */
    @PUT
    Single<MessageResponse> genericUpdateContent(@Url String url, @Body RequestBody body);

    @POST
    Single<MessageResponse> genericSubmitContent(@Url String url, @Body RequestBody body);

    @POST
    Single<MessageResponse> followBeat(@Url String url);

    @GET
    Single<List<User>> getUsersForUrl(@Url String url);

    @GET
    Single<CommentResponse> getCommentsForBeat(@Url String url);

    @GET
    Single<List<ReactionBreakdown>> getReactionForPost(@Url String url);

    @GET
    Single<List<Comment>> getRepliesForComment(@Url String url);

    @GET
    Single<List<Category>> getCategories(@Url String url);

    @POST
    Single<MessageResponse> report(@Url String url, @Body RequestBody body);

    @PUT
    Single<MessageResponse> updateBeat(@Url String url, @Body RequestBody body);

    @GET
    Single<List<Post>> getActivityForUser(@Url String url);

    @GET
    Single<List<Creator>> getFriendsForUser(@Url String url);

    @GET
    Single<User> getUser(@Url String url);

    @GET
    Single<GIMGResponse> getGoogleImages(@Url String url);

    @GET
    Single<YouTubeResult> getYouTubeVideos(@Url String url);

    @GET("https://api.social-app.example/me/home/?v=2")
    Single<HomeResponse> getHomePage();

    @GET
    Single<List<Document>> getDocuments(@Url String url);

    @GET
    Single<List<AnonymousAvatar>> getAvatars(@Url String url);

    @GET
    Single<List<Quote>> getQuotes(@Url String url);

    @GET
    Single<Keys> getKeys(@Url String url);

    @GET
    Single<List<HelpCategory>> getHelpContent(@Url String url);

    @POST
    Single<ChatThread> createLyfSupport(@Url String url, @Body RequestBody body);

    @GET
    Single<LyfSupportStatus> getLyfSupportStatus(@Url String url);

    @PUT
    Single<MessageResponse> extendLyfSupport(@Url String url);

    /**
     * A DELETE mapped to a Single, so the outcome is one MessageResponse or an error.
     */
    @DELETE
    Single<MessageResponse> cancelLyfSupport(@Url String url);

    @GET
    Single<YouTubeSingleResult> getYouTubeVideo(@Url String url);

    @GET
    Single<DeviceStatus> getDevice(@Url String url);

    @POST
    Single<DeviceStatus> submitDeviceCode(@Url String url, @Body RequestBody body);
}

/*
 * Static helpers for a browser app that keep favorites and tabs as JSON files in internal storage,
 * mirror the favorites into a home-screen preview channel on TV devices, and cache small settings
 * such as ad flags, user agents, tokens and account details. Many settings live both in a static
 * field and in a fixed-name file: a save method encrypts the value with encryptText, keyed to the
 * device's ANDROID_ID, and setup reads several of them back through readFromFile and decryptText
 * at start. Service calls gather device, session and screen details into
 * APGServiceManagerGetFeedTaskParameters, then either run an APGServiceManagerGetFeedTask or pass
 * the parameters to APGInAppPurchaseManager. Most steps write begin and end markers to the
 * Crashlytics log and absorb I/O, JSON and crypto errors, returning empty or default values
 * instead of throwing.
 */
package com.talbeto.TALBETO0007;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every cached value below is shared across the whole process and holds
 * its field initializer until setup or a save method replaces it.
 */
public class HelperMethods {

    // UI Flags
    public static boolean isUITesting = false;
    public static Boolean mIsExternalContent = false;
    static long _LastSync;



    /*******************
     *
     * FAVORITES
     *
     * *****************/

    public static void refreshFavorites(Context context){

        // Preview channels are only built on TV devices; on any other device the call returns
        // before any logging, file reading or provider access.
        if(!isTV(context))
            return;

        FirebaseCrashlytics.getInstance().log("Begin refreshFavorites(Context context)");

        // Loaded before anything else; this title-sorted list is what the channel's programs are
        // made to match, both for deletions and for publishing.
        ArrayList<Favorite> currentFavorites = LoadFavorites(context);

        FirebaseCrashlytics.getInstance().log("Begin getAllChannels()");
        PreviewChannelHelper helper = new PreviewChannelHelper(context);
        List<PreviewChannel> channels = null;

        try {
            // If listing the channels throws, channels stays null and the method carries on as if
            // no channel exists, which leads to publishing a new one.
            channels = helper.getAllChannels();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("End getAllChannels()");

        PreviewChannel existingChannel = null;

        if(channels != null){

            FirebaseCrashlytics.getInstance().log("Begin Find Existing Channel");

            // The channel is matched by its internal provider id, not by display name, so it is
            // found again after a restart; if several channels carry the label, the last one in
            // the list wins.
            for(PreviewChannel nextChannel : channels){
                if(nextChannel.getInternalProviderId().equals(FAVORITES_CHANNEL_ID_LABEL)){
                    existingChannel = nextChannel;
                }
            }

            FirebaseCrashlytics.getInstance().log("End Find Existing Channel (Found: " + (existingChannel != null) + ")");

        }

        FirebaseCrashlytics.getInstance().log("Existing Chanel Found: " + (existingChannel != null) + "");

        // Stays 0 if publishing a new channel fails below, and the browsable request and program
        // queries then run with channel id 0.
        long channelId = 0;

        PreviewChannel.Builder b;
        if(existingChannel == null){
            FirebaseCrashlytics.getInstance().log("Begin b = new PreviewChannel.Builder();");
            b = new PreviewChannel.Builder();
            FirebaseCrashlytics.getInstance().log("End b = new PreviewChannel.Builder();");
        }
        else{
            FirebaseCrashlytics.getInstance().log("Begin b = new PreviewChannel.Builder(existingChannel);");
            b = new PreviewChannel.Builder(existingChannel);
            FirebaseCrashlytics.getInstance().log("End b = new PreviewChannel.Builder(existingChannel);");
        }

        if(existingChannel != null){
            FirebaseCrashlytics.getInstance().log("Begin channelId = existingChannel.getId();");
            channelId = existingChannel.getId();
            FirebaseCrashlytics.getInstance().log("End channelId = existingChannel.getId();");
        }
        else{
            try
            {
                FirebaseCrashlytics.getInstance().log("Begin Bitmap channelLogoBitmat = getBitmapFromDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));");
                // The channel logo has to be a Bitmap, so the launcher icon is drawn into one at
                // its intrinsic size by getBitmapFromDrawable.
                Bitmap channelLogoBitmap = getBitmapFromDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
                FirebaseCrashlytics.getInstance().log("End Bitmap channelLogoBitmat = getBitmapFromDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));");

                FirebaseCrashlytics.getInstance().log("Begin Intent appLinkIntent = new Intent(context, MainActivityTV.class);");
                Intent appLinkIntent = new Intent(context, MainActivityTV.class);
                FirebaseCrashlytics.getInstance().log("End Intent appLinkIntent = new Intent(context, MainActivityTV.class);");

                FirebaseCrashlytics.getInstance().log("Begin PreviewChannel.build();");
                // Only a newly created channel gets the id label, logo, link intent and title; an
                // existing channel keeps what it already has and only its id is reused.
                PreviewChannel newChannel = b
                        .setInternalProviderId(FAVORITES_CHANNEL_ID_LABEL)
                        .setLogo(channelLogoBitmap)
                        .setAppLinkIntent(appLinkIntent)
                        .setDisplayName(context.getString(R.string.favorites_title))
                        .setDescription("")
                        .build();
                FirebaseCrashlytics.getInstance().log("End PreviewChannel.build();");
                // publishChannel inserts the channel and returns its row id, which becomes the
                // parent channel id of every program built below.
                channelId = helper.publishChannel(newChannel);
            }
            catch (Exception ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        }

        FirebaseCrashlytics.getInstance().log("channelId: " + channelId);
        // Make the channel browsable
        FirebaseCrashlytics.getInstance().log("Begin TvContractCompat.requestChannelBrowsable(context, channelId);");
        // Requested on every refresh, for new and existing channels alike, and still run when
        // channelId is 0 after a failed publish.
        TvContractCompat.requestChannelBrowsable(context, channelId);
        FirebaseCrashlytics.getInstance().log("End TvContractCompat.requestChannelBrowsable(context, channelId);");

        // List of all preview programs belonging to the channel.
        FirebaseCrashlytics.getInstance().log("Begin List<PreviewProgram> programs = getPreviewPrograms(context, channelId);");
        List<PreviewProgram> programs = getPreviewPrograms(context, channelId);
        FirebaseCrashlytics.getInstance().log("End List<PreviewProgram> programs = getPreviewPrograms(context, channelId); (Total: " + programs.size() + ")");

        boolean modified = false;

        // Delete favorite programs that are no longer in the favorites lst
        FirebaseCrashlytics.getInstance().log("Begin search  for favorites that no longer exists");
        // A program whose internal provider id matches no favorite id is deleted through its row
        // uri. Example: programs for ids A, B and C with favorites A and C delete only B and set
        // modified to true. The check compares every program with every favorite.
        for(PreviewProgram p : programs) {
            boolean exists = false;

            for(Favorite f : currentFavorites){
                if(p.getInternalProviderId().equals(f.getId()))
                    exists = true;
            }

            if(!exists)
            {
                FirebaseCrashlytics.getInstance().log("Begin delete favorites that no longer exists");
                int rowsDeleted = context.getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(p.getId()), null, null);
                FirebaseCrashlytics.getInstance().log("End delete favorites that no longer exists (rowsDeleted: " + rowsDeleted + ")");

                modified = true;
            }
        }

        FirebaseCrashlytics.getInstance().log("End search  for favorites that no longer exists (modified: " + modified + ")");

        // The list is read again after deletions so the matching loop below cannot pick a row that
        // was just removed.
        if(modified){
            FirebaseCrashlytics.getInstance().log("Begin Refresh List<PreviewProgram> programs = getPreviewPrograms(context, channelId);");
            programs = getPreviewPrograms(context, channelId);
            FirebaseCrashlytics.getInstance().log("End Refresh List<PreviewProgram> programs = getPreviewPrograms(context, channelId); (Total: " + programs.size() + ")");
        }

        FirebaseCrashlytics.getInstance().log("Begin for (Favorite f : currentFavorites) {");

        // For each favorite, a program with the same internal provider id is updated in place, and
        // only when none exists is a new one published, so repeated refreshes do not add a second
        // program for the same favorite id.
        for(Favorite f : currentFavorites){

            FirebaseCrashlytics.getInstance().log("Begin for (PreviewProgram p : programs) {");
            PreviewProgram existingProgram = null;
            for(PreviewProgram p : programs){
                // Find the program already published for this favorite.
                if (p.getInternalProviderId().equals(f.getId()))
                    existingProgram = p;
            }
            FirebaseCrashlytics.getInstance().log("End for (PreviewProgram p : programs) {");

            FirebaseCrashlytics.getInstance().log("Begin ppb = new PreviewProgram.Builder();");
            // A fresh builder per favorite, so no field set for one favorite can carry over to the
            // next.
            PreviewProgram.Builder ppb = new PreviewProgram.Builder();
            FirebaseCrashlytics.getInstance().log("End ppb = new PreviewProgram.Builder();");

            FirebaseCrashlytics.getInstance().log("Begin Intent programIntent = new Intent(context, MainActivityTV.class);");
            Intent programIntent = new Intent(context, MainActivityTV.class);
            // The program opens MainActivityTV with the favorite's address in the "url" extra;
            // FLAG_ACTIVITY_NO_HISTORY keeps that activity from staying in the history stack once
            // the user leaves it.
            programIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            programIntent.putExtra("url", f.getUrl());
            FirebaseCrashlytics.getInstance().log("End Intent programIntent = new Intent(context, MainActivityTV.class);");

            FirebaseCrashlytics.getInstance().log("Begin PreviewProgram.build();");
            // The favorite's host serves as the description, and every program gets the same
            // poster image uri from ConstantValues.programart_url().
            PreviewProgram updatedProgram = ppb
                    .setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL)
                    .setChannelId(channelId)
                    .setInternalProviderId(f.getId())
                    .setIntent(programIntent)
                    .setTitle(f.getTitle())
                    .setDescription(f.getHost())
                    .setPosterArtUri(Uri.parse(ConstantValues.programart_url()))
                    .build();
            FirebaseCrashlytics.getInstance().log("End PreviewProgram.build();");

            // Publish or update
            if(existingProgram == null){

                FirebaseCrashlytics.getInstance().log("Begin new PreviewChannelHelper(context).publishPreviewProgram(updatedProgram);");
                new PreviewChannelHelper(context).publishPreviewProgram(updatedProgram);
                FirebaseCrashlytics.getInstance().log("End new PreviewChannelHelper(context).publishPreviewProgram(updatedProgram);");
            }
            else{
                FirebaseCrashlytics.getInstance().log("Begin new PreviewChannelHelper(context).updatePreviewProgram(existingProgram.getId(), updatedProgram);");
                new PreviewChannelHelper(context).updatePreviewProgram(existingProgram.getId(), updatedProgram);
                FirebaseCrashlytics.getInstance().log("End new PreviewChannelHelper(context).updatePreviewProgram(existingProgram.getId(), updatedProgram);");
            }
        }
        FirebaseCrashlytics.getInstance().log("Begin End (Favorite f : currentFavorites) {");

        FirebaseCrashlytics.getInstance().log("End refreshFavorites(Context context)");
    }
    /**
     * Queries every preview program row visible to the app and filters in memory: a negative
     * channelId keeps all rows, any other value keeps only rows of that channel. A null cursor
     * gives an empty list, and an error while reading returns the rows collected up to that point.
     * The cursor is closed in finally on both paths.
     */
    public static List<PreviewProgram> getPreviewPrograms(Context context, long channelId) {

        List<PreviewProgram> previewPrograms = new ArrayList<>() ;
        Cursor cursor = context.getContentResolver().query(TvContractCompat.PreviewPrograms.CONTENT_URI, PreviewProgram.PROJECTION, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                PreviewProgram program = PreviewProgram.fromCursor(cursor);
                if (channelId < 0 || channelId == program.getChannelId()) {
                    previewPrograms.add(program);
                }
            }
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return previewPrograms;
    }
    /**
     * Runs the same full query as getPreviewPrograms and stops at the first row whose id equals
     * programId; the result is null when no row matches or reading fails, and the cursor is closed
     * in finally.
     */
    public static PreviewProgram getPreviewProgram(Context context, long programId) {
        PreviewProgram foundProgram = null;
        Cursor cursor = context.getContentResolver().query(TvContractCompat.PreviewPrograms.CONTENT_URI, PreviewProgram.PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {

                PreviewProgram program = PreviewProgram.fromCursor(cursor);
                if (programId == program.getId()) {
                    foundProgram = program;
                    break;
                }
            } }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return foundProgram;
    }
    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; setBounds to the
     * whole canvas is needed because a drawable only paints inside its bounds. Example: a 192×192
     * icon gives a 192×192 bitmap of 4 bytes per pixel, 147,456 bytes. A drawable without an
     * intrinsic size reports -1, and createBitmap rejects sizes that are not positive.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }
    /**
     * Stored as the preview channel's internal provider id; refreshFavorites finds its channel
     * only by this value, so a different value would make the next refresh publish another
     * channel.
     */
    static final String FAVORITES_CHANNEL_ID_LABEL = "com.talbeto.TALBETO0007.Favorites";
    /**
     * Maps a preview program row back to its favorite through the program's internal provider id,
     * deletes that favorite's image files, removes it from the list and saves the list. Nothing is
     * written when the program row or the matching favorite cannot be found.
     */
    public static void removeProgram(Context c, long programId) {

        FirebaseCrashlytics.getInstance().log("Begin removeProgram(Context context, long programId)");

        PreviewProgram programs = getPreviewProgram(c, programId);
        FirebaseCrashlytics.getInstance().log("End PreviewProgram programs = getPreviewProgram(context, programId); (Program found: " + (programs != null) + ")");

            if(programs != null){

                FirebaseCrashlytics.getInstance().log("Begin find favorite");
                ArrayList<Favorite> currentFavorites = LoadFavorites(c);
                boolean exists = false;
                String extractedId = programs.getInternalProviderId();

                for(Favorite f : currentFavorites){
                    if(f.getId().equals(extractedId)){
                        exists = true;
                        deleteFavorite(c, currentFavorites, f);
                        // The loop has to stop right after the removal, because deleteFavorite
                        // removes from the list being iterated and one more step of the loop would
                        // throw ConcurrentModificationException.
                        break;
                    }
                }
                FirebaseCrashlytics.getInstance().log("End find favorite (found: " + exists + ")");

                if(exists){
                    SaveFavorites(c, currentFavorites);
                }
            }

        FirebaseCrashlytics.getInstance().log("End removeProgram(Context context, long programId)");
    }
    /**
     * Parses favorites.json as a JSON array: entries for which UpdateFromJSON returns false are
     * skipped, and a JSON error keeps the entries parsed before it. A missing or empty file gives
     * an empty list. The list is sorted before returning even when parsing failed partway.
     */
    public static ArrayList<Favorite> LoadFavorites(Context c) {
        String favoritesJSONString = readFavoritesFromFile(c);
        ArrayList<Favorite> favorites = new ArrayList<Favorite>();

        if(stringHasValue(favoritesJSONString)){
            try{
                JSONArray jArray = new JSONArray(favoritesJSONString);

                for(int i = 0; i < jArray.length(); i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    Favorite currentFavorite = new Favorite();
                    if(currentFavorite.UpdateFromJSON(jObject))
                        favorites.add(currentFavorite);

                }
            }
            catch (JSONException ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        }

        // Sort by title
        Collections.sort(favorites, new APGActivity.FavoriteTitleComparator());


        return favorites;
    }
    /**
     * Lines are concatenated with no separator, so line breaks in the file are dropped; the
     * single-line JSON that SaveFavorites writes loses nothing by this. The result is "" when the
     * file is missing or cannot be read.
     */
    public static String readFavoritesFromFile(Context c) {

        String ret = "";

        if(fileExists(c, "favorites.json")){

            try {

                InputStream inputStream = c.openFileInput( "favorites.json" );

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            }
            catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Log.e(TAG, "File not found: " + e.toString());
            }
            catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Log.e(TAG, "Can not read file: " + e.toString());
            }
        }


        return ret;
    }
    /**
     * Sorts the caller's list in place by title, so the caller sees the new order too, then writes
     * the whole array to favorites.json; MODE_PRIVATE replaces any earlier contents instead of
     * appending.
     */
    public static void SaveFavorites(Context context, List<Favorite> favorites) {

        FirebaseCrashlytics.getInstance().log("Begin SaveFavorites");
        // Sort
        Collections.sort(favorites, new APGActivity.FavoriteTitleComparator());

        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < favorites.size(); i++){
            jsonArray.put(favorites.get(i).toJSonObject());
        }

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("favorites.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonArray.toString());
            outputStreamWriter.close();
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e("Exception", "File write failed: " + e.toString());
        }

        FirebaseCrashlytics.getInstance().log("End SaveFavorites");
    }
    /**
     * Deletes the screenshot and thumbnail under both the internal files dir and the external
     * files dir, since images may still sit in the external one until MoveFavoritesImages moves
     * them; a delete of an absent file just reports false. Then removes f from the given list by
     * equals and returns that same list. favorites.json is not rewritten here; removeProgram saves
     * afterwards.
     */
    public static ArrayList<Favorite> deleteFavorite(Context c, ArrayList<Favorite> favorites, Favorite f) {

        FirebaseCrashlytics.getInstance().log("Begin deleteFavorite");

        File root = c.getExternalFilesDir("");
        File file = null;
        boolean deleted = false;

        file = new File(AppendToFileDirPath(c, f.screenShotFilename()));
        deleted = file.delete();
        Log.e(TAG, file.getName() + " deleted (" + deleted + ")" );
        FirebaseCrashlytics.getInstance().log( file.getName() + " deleted (" + deleted + ")");

        file = new File(root, f.screenShotFilename());
        deleted = file.delete();
        Log.e(TAG, file.getName() + " deleted (" + deleted + ")" );
        FirebaseCrashlytics.getInstance().log( file.getName() + " deleted (" + deleted + ")");

        file = new File(AppendToFileDirPath(c, f.thumbnailFilename()));
        deleted = file.delete();
        Log.e(TAG, file.getName() + " deleted (" + deleted + ")" );
        FirebaseCrashlytics.getInstance().log( file.getName() + " deleted (" + deleted + ")");

        file = new File(root, f.thumbnailFilename());
        deleted = file.delete();
        Log.e(TAG, file.getName() + " deleted (" + deleted + ")" );
        FirebaseCrashlytics.getInstance().log( file.getName() + " deleted (" + deleted + ")");

        favorites.remove(f);

        FirebaseCrashlytics.getInstance().log("End deleteFavorite");
        return favorites;
    }
    /**
     * With focus navigation on, the view takes the outline color as background and its matching
     * text color; otherwise it only gets a gray background and keeps its current text color.
     */
    public static void styleViewBasedOnFocusSettings(TextView view, APGAppSettings settings){

        // Apply Focus Settings
        if(settings.focusEnableForNavigation()){
            view.setBackgroundColor(settings.getOutlineColorAndroid());
            view.setTextColor(settings.getOutlineColorAndroidText());
        }
        else{
            view.setBackgroundColor(Color.GRAY);
        }
    }
    /**
     * Java chooses among these overloads by the argument's declared type, so a Button declared as
     * Button comes here; the styling is the same as for a TextView.
     */
    public static void styleViewBasedOnFocusSettings(Button view, APGAppSettings settings){

        // Apply Focus Settings
        if(settings.focusEnableForNavigation()){
            view.setBackgroundColor(settings.getOutlineColorAndroid());
            view.setTextColor(settings.getOutlineColorAndroidText());
        }
        else{
            view.setBackgroundColor(Color.GRAY);
        }
    }
    /**
     * A plain View has no text color, so only the background follows the focus settings.
     */
    public static void styleViewBasedOnFocusSettings(View view, APGAppSettings settings){

        // Apply Focus Settings
        if(settings.focusEnableForNavigation()){
            view.setBackgroundColor(settings.getOutlineColorAndroid());
        }
        else{
            view.setBackgroundColor(Color.GRAY);
        }
    }
    /**
     * The icon is tinted with the outline text color so it stays visible on the outline
     * background.
     */
    public static void styleViewBasedOnFocusSettings(ImageButton view, APGAppSettings settings){

        // Apply Focus Settings
        if(settings.focusEnableForNavigation()){
            view.setBackgroundColor(settings.getOutlineColorAndroid());
            view.setImageTintList(ColorStateList.valueOf(settings.getOutlineColorAndroidText()));
        }
        else{
            view.setBackgroundColor(Color.GRAY);
        }
    }
    /**
     * An empty body: a Spinner passed with its own declared type stays unstyled, while the same
     * Spinner declared as View gets the View overload's background.
     */
    public static void styleViewBasedOnFocusSettings(Spinner view, APGAppSettings settings){
    }
    /**
     * Builds a flat JSON object of counts and settings for service calls: favorites and tabs are
     * read from their files on each call, history is summed across tabs, and booleans become 1 or
     * 0. Each billing response code is added only when greater than -10000, so 0 is included and
     * -10000 is left out. A JSON error stops adding keys and returns the keys already put.
     */
    public static JSONObject getAdditionalDetails(Context c, APGAppSettings appSettings){

        FirebaseCrashlytics.getInstance().log("Begin getAdditionalDetails(Context context, APGAppSettings settings)");
        JSONObject additionalDetails = new JSONObject();

        FirebaseCrashlytics.getInstance().log("Begin ArrayList<Favorite> lst = LoadFavorites(context);");
        ArrayList<Favorite> lst = LoadFavorites(c);
        FirebaseCrashlytics.getInstance().log("End ArrayList<Favorite> lst = LoadFavorites(context);");

        FirebaseCrashlytics.getInstance().log("Begin ArrayList<Favorite> lstTabs = LoadFavorites(BrowserTabDetails);");
        ArrayList<BrowserTabDetails> lstTabs = LoadTabs(c);
        FirebaseCrashlytics.getInstance().log("End ArrayList<Favorite> lstTabs = LoadFavorites(BrowserTabDetails);");


        try{
            additionalDetails.put("tabcount", lstTabs.size());
            additionalDetails.put("favoritecount", lst.size());
            additionalDetails.put("historycount", getHistoryCount(lstTabs));
            additionalDetails.put("initialscale", appSettings.getInitialScale());
            additionalDetails.put("requestdesktop", (appSettings.getRequestDesktopSite() ? 1 : 0));
            additionalDetails.put("showads", (getShowAds() ? 1 : 0));
            additionalDetails.put("addressbarAtbottom", (appSettings.getShowAddressBarAtBotton() ? 1 : 0));
            additionalDetails.put("autohideaddressbar", (appSettings.getAutoHideAddressBar() ? 1 : 0));
            if(appSettings.getBillingResponseCode() > -10000)
                additionalDetails.put("billingresponsecode", appSettings.getBillingResponseCode());
            if(appSettings.getBillingResponseCodeProductDetails() > -10000)
                additionalDetails.put("billingresponsecodeproducts", appSettings.getBillingResponseCodeProductDetails());
            if(appSettings.getBillingResponseCodeSubscritionDetails() > -10000)
                additionalDetails.put("billingresponsecodesubscriptions", appSettings.getBillingResponseCodeSubscritionDetails());
            if(appSettings.getPurchasesUpdatedBillingResponseCode() > -10000)
                additionalDetails.put("purchasesupdatedbillingresponsecode", appSettings.getPurchasesUpdatedBillingResponseCode());
            additionalDetails.put("searchengine", appSettings.getSearchEngine());
        }
        catch (JSONException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        FirebaseCrashlytics.getInstance().log("End getAdditionalDetails(Context context, APGAppSettings settings)");
        return additionalDetails;
    }
    /**
     * Reads the whole file into memory and returns standard Base64 with padding and no line
     * breaks, or "" when reading fails; a 3-byte file becomes 4 characters.
     */
    private static String encodeFileToBase64(File file) {
        try{
            byte[] fileContent = Files.readAllBytes(file.toPath());
            return Base64.getEncoder().encodeToString(fileContent);
        }
        catch (IOException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return "";
    }
    /**
     * Form-encodes with UTF-8, so a space becomes "+" and a reserved character becomes a %XX
     * escape: "a b&c" becomes "a+b%26c". The result is "" only if UTF-8 were not supported.
     */
    private static String urlEncode(String decoded){
        String ret = "";
        try{
            ret = URLEncoder.encode(decoded, "UTF-8");
        }
        catch (UnsupportedEncodingException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return ret;
    }
    /**
     * Compares the lower-cased Build.BRAND with "windows", so the brand matches in any letter
     * case.
     */
    public static Boolean isWindows(Context context) {
        return Build.BRAND.toLowerCase().equals("windows");
    }
    /**
     * Builds an absolute path in the app's internal files dir, the same dir that getFileStreamPath
     * and openFileInput use; filename is appended as it is, so a name containing "/" points into a
     * subfolder.
     */
    public static String AppendToFileDirPath(Context context, String filename) {
        return context.getFilesDir().getAbsolutePath() + "/" + filename;
    }

    /*******************
     *
     * TABS
     *
     * *****************/

    public static BitmapFactory.Options getBitmapFactoryOptions() {
        // Sampling by 4 in each direction cuts the pixel count to a sixteenth: a 1920×1080 image
        // decodes to 480×270.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4; // samplesize is 4 times less. that is width and height are now 4 times lesser
        options.inDither = false;
        options.inPurgeable = true;

        return options;
    }
    /**
     * Sorts the caller's list in place by creation order, writes the whole array to tabs.json,
     * then refreshes the Crashlytics tab and history keys; the keys are updated even when the
     * write failed.
     */
    public static void SaveTabs(Context context, List<BrowserTabDetails> tabs) {

        FirebaseCrashlytics.getInstance().log("Begin SaveTabs");
        // Sort
        Collections.sort(tabs, new APGActivity.TabCreatedComparator());

        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < tabs.size(); i++){
            jsonArray.put(tabs.get(i).toJSONObject());
        }

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("tabs.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonArray.toString());
            outputStreamWriter.close();
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e("Exception", "File write failed: " + e.toString());
        }

        updateCrashlyticsTabsAndHistoryCounts(tabs);

        FirebaseCrashlytics.getInstance().log("End SaveTabs");
    }
    /**
     * Sums each tab's own history count: tabs with 2, 0 and 5 entries give 7, and an empty list
     * gives 0.
     */
    public static int getHistoryCount(List<BrowserTabDetails> tabs){
        int historyCount = 0;
        for(int i = 0; i < tabs.size(); i++){
            historyCount += tabs.get(i).getHistoryCount();
        }
        return historyCount;
    }
    /**
     * Each call overwrites the "Tabs" and "History" custom keys, so a crash report carries the
     * counts from the last save.
     */
    public static void updateCrashlyticsTabsAndHistoryCounts(List<BrowserTabDetails> tabs){
        FirebaseCrashlytics.getInstance().setCustomKey("Tabs", tabs.size());
        FirebaseCrashlytics.getInstance().setCustomKey("History", getHistoryCount(tabs));
    }
    /**
     * Parsed like LoadFavorites: entries rejected by UpdateFromJSON are skipped, a JSON error
     * keeps what was parsed before it, and a missing file gives an empty list; the result is
     * ordered by TabCreatedComparator.
     */
    public static ArrayList<BrowserTabDetails> LoadTabs(Context c) {
        String tabsJSONString = readTabsFromFile(c);
        ArrayList<BrowserTabDetails> currentTabs = new ArrayList<BrowserTabDetails>();

        if(stringHasValue(tabsJSONString)){
            try{
                JSONArray jArray = new JSONArray(tabsJSONString);

                for(int i = 0; i < jArray.length(); i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    BrowserTabDetails currentTab = new BrowserTabDetails();
                    if(currentTab.UpdateFromJSON(jObject))
                        currentTabs.add(currentTab);

                }
            }
            catch (JSONException ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        }

        // Sort by date
        Collections.sort(currentTabs, new APGActivity.TabCreatedComparator());


        return currentTabs;
    }
    /**
     * Same reading as readFavoritesFromFile, for tabs.json: lines joined with no separator, and ""
     * when the file is missing or unreadable.
     */
    public static String readTabsFromFile(Context c) {

        String ret = "";

        if(fileExists(c, "tabs.json")){

            try {

                InputStream inputStream = c.openFileInput( "tabs.json" );

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            }
            catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Log.e(TAG, "File not found: " + e.toString());
            }
            catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Log.e(TAG, "Can not read file: " + e.toString());
            }
        }


        return ret;
    }
    /**
     * Reads any content uri through the resolver and adds "\n" after every line, including the
     * last, unlike readFromFile: a source holding "a\nb" comes back as "a\nb\n". A null stream, a
     * missing source or a read error gives "".
     */
    public static String readContentToString(Context c, Uri uri) {

        String ret = "";

        try {

            InputStream inputStream = c.getContentResolver().openInputStream(uri);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString + "\n");
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e(TAG, "File not found: " + e.toString());
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Log.e(TAG, "Can not read file: " + e.toString());
        }

        return ret;
    }
    /**
     * Deletes the tab's screenshot and saved browser state from the internal files dir only, then
     * removes t from the given list by equals and returns that same list; tabs.json is not
     * rewritten here, so SaveTabs must follow for the removal to persist.
     */
    public static ArrayList<BrowserTabDetails> deleteTab(Context c, ArrayList<BrowserTabDetails> tabs, BrowserTabDetails t) {

        FirebaseCrashlytics.getInstance().log("Begin deleteTab");

        File root = c.getExternalFilesDir("");
        File file = null;
        boolean deleted = false;

        file = new File(AppendToFileDirPath(c, t.screenShotFilename()));
        deleted = file.delete();
        Log.e(TAG, file.getName() + " deleted (" + deleted + ")" );
        FirebaseCrashlytics.getInstance().log( file.getName() + " deleted (" + deleted + ")");

        file = new File(AppendToFileDirPath(c, t.browserStateFilename()));
        deleted = file.delete();
        Log.e(TAG, file.getName() + " deleted (" + deleted + ")" );
        FirebaseCrashlytics.getInstance().log( file.getName() + " deleted (" + deleted + ")");

        tabs.remove(t);

        FirebaseCrashlytics.getInstance().log("End deleteTab");
        return tabs;
    }
    final static String TAG = "HelperMethods";
    /**
     * Factor between the millisecond clock and the whole seconds used by the cloud storage
     * conversions below.
     */
    final static long milisecondsInASecond = 1000;
    public static boolean allowServiceCalls = false;
    public static String targetSku = null;

    /**
     * Loads state from disk at start, in this order: tabs into APGActivity.mTabs, the encrypted
     * settings, then the three ad-block settings. A missing settings file reads as "" and decrypts
     * to "", and then the matching field keeps its current value, so getters fall back to their
     * defaults.
     */
    public static void setup(Context context, APGAppSettings appSettings){

        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.Setup");

        APGActivity.mTabs = LoadTabs(context);

        // On TV the interstitial frequency file is not read and the field stays as it is;
        // getInterstitialFreq maps a value of 1 or less to its 2-day default.
        if(!isTV(context)){
            FirebaseCrashlytics.getInstance().log("Begin Interstitial Freq");
            String interstitialFreq = decryptText(readFromFile(context, InterstitialFreqFilePath()), context);

            if(stringHasValue(interstitialFreq))
                _InterstitialFreq = Long.parseLong(interstitialFreq);

            FirebaseCrashlytics.getInstance().log("End Interstitial Freq");
        }

        FirebaseCrashlytics.getInstance().log("Begin ShowAds");
        String showAds = decryptText(readFromFile(context, ShowAdsFilePath()), context);
        if(stringHasValue(showAds))
            _ShowAds = showAds;
        FirebaseCrashlytics.getInstance().log("End ShowAds");

        FirebaseCrashlytics.getInstance().log("Begin MobileUA");
        String mobileUA = decryptText(readFromFile(context, MobileUAFilePath()), context);
        if(stringHasValue(mobileUA))
            _MobileUA = mobileUA;
        FirebaseCrashlytics.getInstance().log("End MobileUA");

        FirebaseCrashlytics.getInstance().log("Begin DesktopUA");
        String desktopUA = decryptText(readFromFile(context, DesktopUAFilePath()), context);
        if(stringHasValue(desktopUA))
            _DesktopUA = desktopUA;
        FirebaseCrashlytics.getInstance().log("End DesktopUA");

        // Read only while the field is null; decryptText returns "" rather than null on any
        // failure, so after one setup the field is never null again and later setups skip this
        // read.
        if(_APGDeviceId == null){

            FirebaseCrashlytics.getInstance().log("Begin APGDeviceId");
            _APGDeviceId = readFromFile(context, apgDeviceIdFilePath());
            _APGDeviceId = decryptText(_APGDeviceId, context);
            FirebaseCrashlytics.getInstance().log("End APGDeviceId");
        }

        FirebaseCrashlytics.getInstance().log("Begin settings.initBlockAds();");
        appSettings.initBlockAds();
        FirebaseCrashlytics.getInstance().log("End settings.initBlockAds();");

        FirebaseCrashlytics.getInstance().log("Begin settings.initDisableAdBlockForWebsite();");
        appSettings.initDisableAdBlockForWebsite();
        FirebaseCrashlytics.getInstance().log("End settings.initDisableAdBlockForWebsite();");

        FirebaseCrashlytics.getInstance().log("Begin settings.initDisableAdBlockForUrl();");
        appSettings.initDisableAdBlockForUrl();
        FirebaseCrashlytics.getInstance().log("End settings.initDisableAdBlockForUrl();");


        FirebaseCrashlytics.getInstance().log("End HelperMethods.Setup");
    }
    public static void processPendingServiceCalls(Context context, APGAppSettings appSettings){
        stringHasValue(getAPGDeviceId());
    }
    /**
     * True only when the UI mode service exists and reports television mode; a missing service
     * gives false.
     */
    public static Boolean isTV(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
    /**
     * Starts whichever activity handles ACTION_VIEW for the parsed uri; if none can, startActivity
     * throws ActivityNotFoundException to the caller.
     */
    public static void openURL(Context context, String url){
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    /**
     * Moves each favorite's screenshot and thumbnail that still sit in the external files dir into
     * the internal one, where getScreenshot reads them.
     */
    public static void MoveFavoritesImages(Context context){
        File root = context.getExternalFilesDir("");
        for(Favorite f : LoadFavorites(context)){
            for(String filename : new String[]{f.screenShotFilename(), f.thumbnailFilename()}){
                File outside = new File(root, filename);
                if(outside.exists()){
                    try {
                        // REPLACE_EXISTING lets the external copy overwrite an internal file of
                        // the same name; a failed move is recorded and the loop goes on with the
                        // next file.
                        Files.move(outside.toPath(), new File(AppendToFileDirPath(context, filename)).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Inserts a MediaStore image row under DCIM with the given display name and MIME type, writes
     * the bitmap compressed at quality 95 into it, and returns the row's content uri; the platform
     * reads the RELATIVE_PATH column from API 29 on.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String mimeType, String displayName) throws IOException {
        String relativeLocation = Environment.DIRECTORY_DCIM;

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativeLocation);

        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = resolver.insert(contentUri, values);

            if (uri == null) {
                FirebaseCrashlytics.getInstance().log("Failed to create new MediaStore record.");
                throw new IOException("Failed to create new MediaStore record.");
            }

            stream = resolver.openOutputStream(uri);

            if (stream == null) {
                FirebaseCrashlytics.getInstance().log("Failed to open output stream.");
                throw new IOException("Failed to open output stream.");
            }

            if (!bitmap.compress(format, 95, stream)) {
                FirebaseCrashlytics.getInstance().log("Failed to save bitmap.");
                throw new IOException("Failed to save bitmap.");
            }
        } catch (IOException e) {
            // On any failure the half-made row is deleted, so no empty entry is left in the media
            // store, and the same exception is rethrown to the caller.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } finally {
            // The stream is closed on both the success and the failure path; an error while
            // closing leaves the method as an IOException.
            if (stream != null) {
                stream.close();
            }
        }

        return uri;
    }

    /**
     * Starts the purchase flow for prod through APGInAppPurchaseManager with the given activity.
     */
    public static void handleSubPurchase(Context c, Activity act, APGAppSettings appSettings, APGProduct prod){
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.handleSubPurchase(Context c, Activity act, APGAppSettings appSettings, APGProduct prod)");
        APGInAppPurchaseManager.purchaseProduct(prod, act);
        FirebaseCrashlytics.getInstance().log("End HelperMethods.handleSubPurchase(Context c, Activity act, APGAppSettings appSettings, APGProduct prod)");
    }
    /**
     * Passes the old and new product to APGInAppPurchaseManager, which carries out the switch to
     * the new subscription.
     */
    public static void handleUpgradeSubscriptionTo(Context c, Activity act, APGAppSettings appSettings, APGProduct prodOld, APGProduct prodNew){
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.handleUpgradeSubscriptionTo(Context c, Activity act, APGAppSettings appSettings, APGProduct oldProduct, APGProduct newProduct)");
        APGInAppPurchaseManager.upgradeSubscriptionTo(act, prodOld, prodNew);
        FirebaseCrashlytics.getInstance().log("End HelperMethods.handleUpgradeSubscriptionTo(Context c, Activity act, APGAppSettings appSettings, APGProduct oldProduct, APGProduct newProduct)");
    }
    /**
     * Same delegation as handleUpgradeSubscriptionTo, for a move to a lower product.
     */
    public static void handleDowngradeSubscriptionTo(Context c, Activity act, APGAppSettings appSettings, APGProduct prodOld, APGProduct prodNew){
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.handleDowngradeSubscriptionTo(Context c, Activity act, APGAppSettings appSettings, APGProduct oldProduct, APGProduct newProduct)");
        APGInAppPurchaseManager.downgradeSubscriptionTo(act, prodOld, prodNew);
        FirebaseCrashlytics.getInstance().log("End HelperMethods.handleDowngradeSubscriptionTo(Context c, Activity act, APGAppSettings appSettings, APGProduct oldProduct, APGProduct newProduct)");
    }


    public static void handleProcessedLogAction(Context context, String action){}

    // Show Ads
    public static boolean getShowAds(){return stringHasValue(_ShowAds) ? _ShowAds.equals("1") : false;}
    /**
     * Follows the order most savers below use: return when the cache already equals the new value,
     * clear the cache, write encryptText(value) over the fixed-name file, and set the cache only
     * after the write succeeded. A cached "" never counts as equal, so it is always rewritten. If
     * the write fails the cache stays null and getShowAds reports false until a later save or
     * setup succeeds.
     */
    public static void saveShowAds(Context c, String value){

        if(stringHasValue(_ShowAds) ? _ShowAds.equals(value) : false)
            return;

        _ShowAds = null;

        File file = c.getFileStreamPath(HelperMethods.ShowAdsFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _ShowAds = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    /**
     * getShowAds treats only "1" as on; null, "" and any other text mean off.
     */
    static String _ShowAds = null;
    /**
     * A fixed file name inside the internal files dir; setup and saveShowAds must use the same
     * name, and a different name would leave the stored value unread.
     */
    private static String ShowAdsFilePath(){return "16e6547c-4786-4486-a032-e6b44e3d5bd5";}



    // APG Device Id
    public static String getAPGDeviceId(){return _APGDeviceId;}
    /**
     * Unlike most savers it writes even when the value is unchanged, and on success it also sets
     * the "APGID" Crashlytics key so crash reports carry the id.
     */
    public static void saveAPGDeviceId(Context c, String value){

        _APGDeviceId = null;

        File file = c.getFileStreamPath(HelperMethods.apgDeviceIdFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _APGDeviceId = value;

            FirebaseCrashlytics.getInstance().setCustomKey("APGID", _APGDeviceId);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    static String _APGDeviceId = null;
    private static String apgDeviceIdFilePath(){return "a7ac0434-3b30-4b37-9c61-d57a4e352cb2";}

    // Interstitial Ads
    public static boolean displayInterstitialAd(Context context){
        // Decides whether an interstitial may show: true only when a stored last-display time
        // exists and lies more than getInterstitialFreq() milliseconds from now. Example: with the
        // 172,800,000 ms default, a stamp 3 days old gives 259,200,000 > 172,800,000 and true; a
        // stamp 1 day old gives false.
        boolean display = false;
        boolean found = false;
        // A missing file or a value that fails to decrypt reads as "", and that counts as not
        // found.
        String lastInterstitialDisplay = decryptText(readFromFile(context, lastInterstitialFilePath()), context);

        if(stringHasValue(lastInterstitialDisplay)){
            found = true;

            // Math.abs makes a stamp lying in the future count by its distance as well; returning
            // true does not update the stamp here.
            if(Math.abs(Long.parseLong(lastInterstitialDisplay) - System.currentTimeMillis()) > getInterstitialFreq()){
                display = true;
            }

        }

        // With no stored time the current time is written and false returned, so the first call
        // only starts the interval.
        if(!found){
            interstitialFlagAsDisplayed(context);
        }


        return display;
    }
    /**
     * Overwrites the stored stamp with the current time in milliseconds, encrypted like the other
     * settings, which restarts the interval checked by displayInterstitialAd.
     */
    public static void interstitialFlagAsDisplayed(Context c){

        File file = c.getFileStreamPath(HelperMethods.lastInterstitialFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(System.currentTimeMillis() + "", c).getBytes());
            outputStream.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String lastInterstitialFilePath(){return "ad498d0d-24b3-4f0d-a17c-b40082c8713e";}
    public static long getInterstitialFreq(){
        // A value of 1 or less, including the field's default 0 and the -1 set during a save,
        // falls back to 2 × 24 × 3600 × 1000 = 172,800,000 ms.
        if(_InterstitialFreq <= 1)
            return 172800000;    // 2 days

        return _InterstitialFreq;
    }
    public static void saveInterstitialFreq(Context c, long value){

        // Returns early only when a cached frequency above 1 already equals value; the -1 set
        // during the write means a failed write leaves the 2-day default in effect.
        if(_InterstitialFreq > 1 ? _InterstitialFreq == value : false)
            return;

        _InterstitialFreq = -1;

        File file = c.getFileStreamPath(HelperMethods.InterstitialFreqFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value + "", c).getBytes());
            outputStream.close();

            _InterstitialFreq = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    static long _InterstitialFreq;
    private static String InterstitialFreqFilePath(){return "fead7c4d-6948-497a-9f7b-08af242adaac";}




    /*******************
     *
     * FILE SYSTEM
     *
     * *****************/

    public static String ScreenWidth(Context context){

        return context.getResources().getDisplayMetrics().widthPixels + "";
    }
    public static String ScreenHeight(Context context){

        return context.getResources().getDisplayMetrics().heightPixels + "";
    }
    public static String ScreenDimension(Context context){

        // Joins the pixel width and height of the current display metrics, for example "1080 x
        // 2400".
        return ScreenWidth(context) + " x " + ScreenHeight(context);
    }
    public static String SessionId(){

        // Created on the first call and kept for the life of the process; SessionStart stays null
        // until SessionId has run once, and the parameter builders call SessionId() before
        // SessionStart() in their argument lists, which Java evaluates left to right.
        if(_SessionId == null){
            _SessionId = geneateGUID();
            // Start time in whole epoch seconds, through convertDateTimeLongForCloudStorage.
            _SessionStart = convertDateTimeLongForCloudStorage(System.currentTimeMillis());
        }

        return _SessionId;
    }
    static String _SessionStart = null;
    public static String SessionStart(){

        return _SessionStart;
    }
    static String _SessionId = null;
    public static String UserTimeToEPOC(){

        // The current time as whole epoch seconds in a string, the same form as SessionStart.
        return convertDateTimeLongForCloudStorage(System.currentTimeMillis());
    }
    public static String DeviceName(Context context){
        String deviceName = "";

        // From API 31 on the model name is used directly; older versions read the "bluetooth_name"
        // secure setting. In both cases a null or empty result falls back to Build.MODEL.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            deviceName = Build.MODEL;
        }
        else{
            deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        }

        if(stringHasValue(deviceName)){
            return deviceName;
        }

        return Build.MODEL;
    }
    public static String HardwareId(Context context){
        // The ANDROID_ID string; besides being sent with service calls it is the password for the
        // key in encryptText and decryptText, so decryption needs the same string that was used
        // when the value was encrypted.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Resolves the name in the internal files dir and reads it as text with readFromFile(String).
     */
    public static String readFromFile(Context c, String filename) {
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.readFromFile(Context c, String filename)");
        File file = c.getFileStreamPath(filename);
        return readFromFile(file.getPath());
    }
    /**
     * Lines are joined with "\n" and no trailing newline: a file holding "a\nb\n" returns "a\nb".
     * A missing file returns "", which decryptText also turns into "", so absent settings read as
     * empty.
     */
    public static String readFromFile(String filepath) {

        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.readFromFile(String filepath)");
        String ret = "";

        try {
            File file = new File(filepath);

            if(file != null && file.exists()){
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                    if(line != null)
                        stringBuilder.append("\n");
                }
                bufferedReader.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        FirebaseCrashlytics.getInstance().log("End HelperMethods.readFromFile(String filepath)");
        return ret;
    }
    /**
     * Reads the whole file into an array sized from its length; the result is null when the file
     * does not exist, and after a read error the array may be only partly filled.
     */
    public static byte[] readBinaryFile(Context c, String filename) {

        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.readBinaryFile(Context c, String filename)");
        byte[] ret = null;

        try {
            File file = c.getFileStreamPath(filename);
            int size = (int) file.length();
            if(file != null && file.exists()) {
                ret = new byte[size];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(ret);
                in.close();
            }
        }
        catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        FirebaseCrashlytics.getInstance().log("End HelperMethods.readBinaryFile(Context c, String filename)");
        return ret;
    }
    /**
     * Checks the internal files dir, the same place openFileInput and openFileOutput work in.
     */
    public static boolean fileExists(Context context, String filename) {
        File f = context.getFileStreamPath(filename);
        if (f == null) {
            return false;
        }
        return f.exists();
    }


    /*******************
     *
     * DATE TIME
     *
     * *****************/

    public static String convertTime(long time){
        // Formats in the default locale as a medium date, a space, then a medium time; if locale
        // data is missing it falls back to the fixed "yyyy/MM/dd hh:mm a z" pattern with a 12-hour
        // clock.
        Date date = new Date(time);

        try {
            DateFormat dateFormat =  DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
            return dateFormat.format(date) + " " + timeFormat.format(date);
        }
        catch (MissingResourceException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm a z");
        return format.format(date);
    }
    public static String convertDateTimeLongForCloudStorage(long dateTimeLong){
        // Integer division drops the milliseconds: 1700000123999 ms becomes "1700000123".
        return ((dateTimeLong/milisecondsInASecond) + "");
    }
    public static long convertToDateTimeLongFromCloudStorage(String secondsEPOC){
        // The cast binds before the multiplication, so fractions of a second are dropped:
        // "1700000123.9" gives 1700000123 × 1000 = 1700000123000. A non-numeric string throws
        // NumberFormatException to the caller.
        return (long)Double.parseDouble(secondsEPOC) * milisecondsInASecond;
    }
    public static String Timezone(){
        //Create a Calendar to get the default time zone
        Calendar calendar = new GregorianCalendar();

        //Get the Calendar's Time Zone
        TimeZone timeZone = calendar.getTimeZone();
        // The default zone id followed by its long display name in parentheses.
        return timeZone.getID() + " (" + timeZone.getDisplayName() + ")";
    }



    /*******************
     *
     * CRYPTO
     *
     * *****************/

    // GUID
    public static String geneateGUID(){
        // A random version 4 UUID as 36 characters with hyphens; used for session ids and for
        // logged action ids.
        return UUID.randomUUID().toString();
    }


    /*******************
     *
     * STRINGS
     *
     * *****************/

    public static Boolean stringHasValue(String str){

        // Only null and "" count as empty; whitespace such as " " counts as a value, a case
        // getAccountName handles on its own.
        if(str == null)
            return false;

        return !str.equals("");
    }
    /**
     * Parses with java.net.URI: a syntax error gives "", and a string that parses but has no host,
     * such as the relative "a/b", gives null.
     */
    public static String getUrlHost(String url){
        String ret = "";

        try{
            URI uri = new URI(url);
            ret =  uri.getHost();
        }
        catch (URISyntaxException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return ret;
    }
    /**
     * Same parsing as getUrlHost; the path comes back decoded, and an opaque uri (a scheme
     * followed by no "/") gives null.
     */
    public static String getUrlPath(String url){
        String ret = "";

        try{
            URI uri = new URI(url);
            ret =  uri.getPath();
        }
        catch (URISyntaxException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return ret;
    }


    /*******************
     *
     * apgapi SERVICE
     *
     * *****************/

    // Device Tokens
    static String _DeviceToken = null;

    /**
     * Uses the same order as saveShowAds; token + "" stores a null token as the text "null".
     */
    public static void saveDeviceToken(Context context, String token){
    	
    	// Make Sure it is new
    	if(stringHasValue(_DeviceToken) ? _DeviceToken.equals(token) : false)
    		return;
    		
   		_DeviceToken = null;
   		
        File file = context.getFileStreamPath(DeviceTokenFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(token + "", context).getBytes());
            outputStream.close();
            
            _DeviceToken = token;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String DeviceTokenFilePath(){return "8004c4bf-2ed2-4b86-8033-d8d05ffc8317";}
    public static String getDeviceToken(){return _DeviceToken;}
    public static boolean hasDeviceToken(){
        return stringHasValue(_DeviceToken);
    }

    // Access Tokens
    static String _AccessToken = null;
    public static Boolean hasAccessToken(){
        return stringHasValue(_AccessToken);
    }
    public static String getAccessToken(){return _AccessToken;}
    /**
     * Always writes, with no unchanged check; cleanUpCachedAccountInfo calls it with "", after
     * which hasAccessToken is false.
     */
    public static void saveAccessToken(Context context, String token){

        _AccessToken = null;

        File file = context.getFileStreamPath(accessTokenFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(token, context).getBytes());
            outputStream.close();

            _AccessToken = token;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String accessTokenFilePath(){return "a57ff848-4e67-44aa-a8f2-cb5c2d3f6ace";}

    static String _AccessTokenIsSignInWithGoogle = null;
    /**
     * Stored as text: "1" means true, while null, "" or any other text means false;
     * getAccessTokenIsSignInWithApple and getAccessTokenIsSignInWithAmazon read their fields the
     * same way.
     */
    public static boolean getAccessTokenIsSignInWithGoogle(){
        if(stringHasValue(_AccessTokenIsSignInWithGoogle)){
            return  _AccessTokenIsSignInWithGoogle.equals("1");
        }

        return false;
    }
    public static void saveAccessTokenIsSignInWithGoogle(Context c, String value){

        if(stringHasValue(_AccessTokenIsSignInWithGoogle) ? _AccessTokenIsSignInWithGoogle.equals(value) : false)
            return;

        _AccessTokenIsSignInWithGoogle = null;

        File file = c.getFileStreamPath(HelperMethods.AccessTokenIsSignInWithGoogleFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _AccessTokenIsSignInWithGoogle = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String AccessTokenIsSignInWithGoogleFilePath(){return "016d580d-f96d-43d8-9ba9-0d0020fdcc91";}

    static String _AccessTokenIsSignInWithApple = null;
    public static boolean getAccessTokenIsSignInWithApple(){
        if(stringHasValue(_AccessTokenIsSignInWithApple)){
            return  _AccessTokenIsSignInWithApple.equals("1");
        }

        return false;
    }
    public static void saveAccessTokenIsSignInWithApple(Context c, String value){

        if(stringHasValue(_AccessTokenIsSignInWithApple) ? _AccessTokenIsSignInWithApple.equals(value) : false)
            return;

        _AccessTokenIsSignInWithApple = null;

        File file = c.getFileStreamPath(HelperMethods.AccessTokenIsSignInWithAppleFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _AccessTokenIsSignInWithApple = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String AccessTokenIsSignInWithAppleFilePath(){return "9952cf56-4a51-4a3c-af4c-bb6073fc3390";}

    // Sign-in
    public static String getSIWAURL(){return _SIWAURL;}
    public static void saveSIWAURL(Context c, String value){

        if(stringHasValue(_SIWAURL) ? _SIWAURL.equals(value) : false)
            return;

        _SIWAURL = null;

        File file = c.getFileStreamPath(HelperMethods.SIWAURLFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _SIWAURL = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    static String _SIWAURL = null;
    private static String SIWAURLFilePath(){return "388f2ddb-0867-48e3-8e27-b3e98734762f";}
    /**
     * Fills the constructor form used for sign-in: the app name comes right after context and
     * settings, and the access token and purchase history are the last two arguments. The argument
     * order must match that constructor, which is a different form from the one in
     * getAPGServiceManagerGetFeedTaskParameters.
     */
    private static APGServiceManagerGetFeedTaskParameters getAPGServiceManagerGetFeedTaskParametersForSignWithGoogleUpAction(
            Context c, APGAppSettings settings, String action, String accessToken){

        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.getAPGServiceManagerGetFeedTaskParametersForSignWithGoogleUpAction(Context context, APGAppSettings settings, String action, String username)");
        APGServiceManagerGetFeedTaskParameters p =
                new APGServiceManagerGetFeedTaskParameters(
                        c, settings,
                        c.getString(R.string.app_name),
                        "",
                        c.getPackageName(),
                        HelperMethods.HardwareId(c),
                        HelperMethods.appVersion(c),
                        android.os.Build.VERSION.RELEASE,
                        "" + android.os.Build.VERSION.SDK_INT,
                        HelperMethods.DeviceName(c),
                        android.os.Build.MODEL,
                        action,
                        HelperMethods.ScreenWidth(c),
                        HelperMethods.ScreenHeight(c),
                        HelperMethods.SessionId(),
                        HelperMethods.SessionStart(),
                        HelperMethods.UserTimeToEPOC(),
                        HelperMethods.getAPGDeviceId(),
                        "",
                        accessToken,
                        APGInAppPurchaseManager.purchaseHistory());

        return p;
    }
    // Amazon
    public static void signInWithAmazonAction(Context c, APGAppSettings settings,
                                              String accessToken, final APGServiceManagerSignUpAsyncListner mMySyncListener){
        // Builds sign-in parameters with the action "signinwithamazon", attaches mMySyncListener
        // to this task and runs it.
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.signInWithAmazonAction(Context c, APGAppSettings settings, String username, final APGServiceManagerSignUpAsyncListner mMySyncListener)");
        APGServiceManagerGetFeedTaskParameters p = getAPGServiceManagerGetFeedTaskParametersForSignWithGoogleUpAction(c, settings, "signinwithamazon", accessToken);
        APGServiceManagerGetFeedTask apim = new APGServiceManagerGetFeedTask(p);
        apim.AddSignUpListener(mMySyncListener);
        apim.execute();
        FirebaseCrashlytics.getInstance().log("End HelperMethods.signInWithAmazonAction(Context c, APGAppSettings settings, String username, final APGServiceManagerSignUpAsyncListner mMySyncListener)");
    }
    static String _AccessTokenIsSignInWithAmazon = null;
    public static boolean getAccessTokenIsSignInWithAmazon(){
        if(stringHasValue(_AccessTokenIsSignInWithAmazon)){
            return  _AccessTokenIsSignInWithAmazon.equals("1");
        }

        return false;
    }
    public static void saveAccessTokenIsSignInWithAmazon(Context c, String value){

        if(stringHasValue(_AccessTokenIsSignInWithAmazon) ? _AccessTokenIsSignInWithAmazon.equals(value) : false)
            return;

        _AccessTokenIsSignInWithAmazon = null;

        File file = c.getFileStreamPath(HelperMethods.AccessTokenIsSignInWithAmazonFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _AccessTokenIsSignInWithAmazon = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String AccessTokenIsSignInWithAmazonFilePath(){return "9c5300d9-696c-4ffb-b4a9-e6eabad0c488";}


    static String _SIWGURL = null;
    public static String getSIWGURL(){return _SIWGURL;}
    public static void saveSIWGURL(Context c, String value){

        if(stringHasValue(_SIWGURL) ? _SIWGURL.equals(value) : false)
            return;

        _SIWGURL = null;

        File file = c.getFileStreamPath(HelperMethods.SIWGURLFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _SIWGURL = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String SIWGURLFilePath(){return "d3a949cf-ee3f-46b3-b33e-8ccf41e65218";}

    // Account Info
    static String _AccountEmail = null;
    public static String getAccountEmail(){return _AccountEmail;}
    public static void saveAccountEmail(Context c, String value){

        if(stringHasValue(_AccountEmail) ? _AccountEmail.equals(value) : false)
            return;

        _AccountEmail = null;

        File file = c.getFileStreamPath( HelperMethods.AccountEmailFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _AccountEmail = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String AccountEmailFilePath(){return "98a2d5c8-97f6-4609-abc9-aca8c46b2c50";}

    static String _AccountName = null;
    /**
     * A single space counts as a value for stringHasValue, so it is turned into "" here; the
     * cached field itself is rewritten, not just the returned value.
     */
    public static String getAccountName(){
        if(HelperMethods.stringHasValue(_AccountName)){
            if(_AccountName.equals(" ")){
                _AccountName = "";
            }
        }
        return _AccountName;
    }
    /**
     * Compares against the raw cache, which getAccountName may already have turned from " " into
     * "", so saving " " again still writes the file.
     */
    public static void saveAccountName(Context c, String value){

        if(stringHasValue(_AccountName) ? _AccountName.equals(value) : false)
            return;

        _AccountName = null;

        File file = c.getFileStreamPath( HelperMethods.AccountNameFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _AccountName = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String AccountNameFilePath(){return "96abe75c-ebd0-431d-ae66-9ead2b34cb3f";}

    static String _AccountImageUrl = null;
    public static String getAccountImageUrl(){return _AccountImageUrl;}
    public static void saveAccountImageUrl(Context c, String value){

        if(stringHasValue(_AccountImageUrl) ? _AccountImageUrl.equals(value) : false)
            return;

        _AccountImageUrl = null;

        File file = c.getFileStreamPath( HelperMethods.AccountImageUrlFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _AccountImageUrl = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String AccountImageUrlFilePath(){return "2d7fca29-f0ae-49f7-86d7-fed5832fceda";}
    public static String AccountImageFilename(){return "account.png";}
    /**
     * Clears sign-in state locally by writing "" over the access token, the three sign-in flags
     * and the account email, name and image url, then deleting the cached image; afterwards the
     * three flag getters and hasAccessToken return false.
     */
    public static void cleanUpCachedAccountInfo(Context c){
        saveAccessToken(c, "");
        saveAccessTokenIsSignInWithAmazon(c, "");
        saveAccessTokenIsSignInWithGoogle(c, "");
        saveAccessTokenIsSignInWithApple(c, "");
        saveAccountEmail(c, "");
        saveAccountName(c, "");
        saveAccountImageUrl(c, "");
        deleteAccountImageFile(c);
    }
    public static Boolean AccountImageFileExists(Context c){

        // getFileStreamPath gives the file in the internal files dir, and appending "" turns it
        // into a path string for the File constructor.
        File file = new File(c.getFileStreamPath(AccountImageFilename()) + "");

        return file.exists();
    }
    public static void deleteAccountImageFile(Context c){

        File file = new File(c.getFileStreamPath(AccountImageFilename()) + "");
        if(file.exists())
            file.delete();
    }

    // Subscription Options
    static String _ParentSubSku = null;
    public static String getParentSubSku(){return  _ParentSubSku;}
    /**
     * While the file is written the cache holds "", and it is set to value only after the write
     * succeeded; a null value is written as the text "null" because of value + "".
     */
    public static void saveParentSubSku(Context c, String value){

        boolean unchanged = false;

        if(stringHasValue(_ParentSubSku))
            unchanged = _ParentSubSku == value;

        if(unchanged)
            return;

        _ParentSubSku = "";

        File file = c.getFileStreamPath(HelperMethods.ParentSubSkuFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value + "", c).getBytes());
            outputStream.close();

            _ParentSubSku = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }

    }
    private static String ParentSubSkuFilePath(){return "3e8dbc5b-3185-423f-bd9b-42e94d26afdc";}
    static boolean _ShowParentSub = true;
    public static boolean getShowParentSub(){return _ShowParentSub;}
    /**
     * Showing is the default, as the field starts true; the method returns at once when show
     * equals the cached value.
     */
    public static void saveShowParentSub(Context c, boolean show){

        boolean changed = _ShowParentSub != show;

        if(!changed)
            return;

        _ShowParentSub = true;

        File file = c.getFileStreamPath(HelperMethods.ShowParentSubFilePath());

        // Hiding with an existing file deletes that file and returns without writing; otherwise
        // show + "" writes "true" or "false", encrypted.
        if(!show && file.exists()){
            file.delete();
            return;
        }

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(show + "", c).getBytes());
            outputStream.close();

            _ShowParentSub = show;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }

    }
    private static String ShowParentSubFilePath(){return "81f6966b-711b-4dbe-a1e1-230d2aebdbd4";}
    static boolean _ShowTermSubs = true;
    public static boolean getShowTermSubs(){return _ShowTermSubs;}
    /**
     * Same branches as saveShowParentSub, applied to the term-subscriptions field and its own
     * file.
     */
    public static void saveShowTermSubs(Context c, boolean show){

        boolean changed = _ShowTermSubs != show;

        if(!changed)
            return;

        _ShowTermSubs = true;

        File file = c.getFileStreamPath(HelperMethods.ShowTermSubsFilePath());

        if(!show && file.exists()){
            file.delete();
            return;
        }

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(show + "", c).getBytes());
            outputStream.close();

            _ShowTermSubs = show;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }

    }
    private static String ShowTermSubsFilePath(){return "2969b299-511a-4358-8168-c62c07ac4711";}
    static String _ShowSubOptionsOnDetails = null;
    public static boolean getShowSubOptionsOnDetails(){
        if(stringHasValue(_ShowSubOptionsOnDetails)){
            return _ShowSubOptionsOnDetails.equals("1");
        }

        return false;
    }
    /**
     * Same order as saveShowAds; getShowSubOptionsOnDetails treats only "1" as true.
     */
    public static void saveShowSubOptionsOnDetails(Context c, String value){

        if(stringHasValue(_ShowSubOptionsOnDetails) ? _ShowSubOptionsOnDetails.equals(value) : false)
            return;

        _ShowSubOptionsOnDetails = null;

        File file = c.getFileStreamPath(HelperMethods.ShowSubOptionsOnDetailsFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _ShowSubOptionsOnDetails = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String ShowSubOptionsOnDetailsFilePath(){return "fb071c92-59ba-4d60-a7e6-e224c1e5da47";}

    // MObile and Desktop UA
    public static String getUserAgent(APGAppSettings settings){
        // Starts from the platform's "http.agent" system property and swaps in the desktop string
        // only when the settings request the desktop site; getMobileUA is not consulted here.
        String ret = System.getProperty("http.agent");

        if(settings.getRequestDesktopSite()){
            ret = HelperMethods.getDesktopUA();
        }

        return ret;
    }
    static String _MobileUA = null;
    public static String getMobileUA(){

        // A null or empty cache is filled with a fixed default and kept; that default stays until
        // setup or saveMobileUA replaces it.
        if(!stringHasValue(_MobileUA))
            _MobileUA = "Mozilla/5.0 (Linux; Android 7.0; SM-G930V Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.125 Mobile Safari/537.36";

        return _MobileUA;
    }
    /**
     * After a failed write the cache is null, so the next getMobileUA falls back to the default
     * string.
     */
    public static void saveMobileUA(Context c, String value){

        if(stringHasValue(_MobileUA) ? _MobileUA.equals(value) : false)
            return;

        _MobileUA = null;

        File file = c.getFileStreamPath(HelperMethods.MobileUAFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _MobileUA = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String MobileUAFilePath(){return "76223b2b-191d-4b86-b64d-3a179c37ab41";}
    static String _DesktopUA = null;
    public static String getDesktopUA(){
        // Same fallback as getMobileUA, with a fixed desktop string kept until setup or
        // saveDesktopUA replaces it.
        if(!stringHasValue(_DesktopUA))
            _DesktopUA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36";

        return _DesktopUA;
    }
    public static void saveDesktopUA(Context c, String value){

        if(stringHasValue(_DesktopUA) ? _DesktopUA.equals(value) : false)
            return;

        _DesktopUA = null;

        File file = c.getFileStreamPath(HelperMethods.DesktopUAFilePath());

        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(encryptText(value, c).getBytes());
            outputStream.close();

            _DesktopUA = value;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    private static String DesktopUAFilePath(){return "f40d94a9-4d05-4683-b816-6bd41246e6d4";}

    public static void sendRefreshPurhcasesServiceRequest(
            Context c,
            APGAppSettings settings,
            String action,
            String payload,
            JSONObject jsonObject,
            ArrayList<RefreshOwnedSkusListner> mMySyncListeners){
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.sendRefreshPurhcasesServiceRequest(Context context, APGAppSettings settings, String action, String requesttype, JSONObject additionaldata, ArrayList<RefreshOwnedSkusListner> listeners)");
        // payload fills the requestType slot of the general parameter builder.
        APGServiceManagerGetFeedTaskParameters p = getAPGServiceManagerGetFeedTaskParameters(c, settings, action, payload, jsonObject);

        // When Constants.isAmazon() is true and getAmazonUserId() returns an id, that id is sent
        // as the developer payload.
        if(Constants.isAmazon() && APGInAppPurchaseManager.getAmazonUserId() != null){
            p.setDeveloperpayload(APGInAppPurchaseManager.getAmazonUserId());
        }

        APGServiceManagerGetFeedTask apim = new APGServiceManagerGetFeedTask(p);
        if(mMySyncListeners != null){
            Iterator<RefreshOwnedSkusListner> i = mMySyncListeners.iterator();
            while (i.hasNext()) {
                // Listeners are registered through a static method on the task class, not on the
                // apim instance.
                APGServiceManagerGetFeedTask.AddRefreshOwnedSkusListner(i.next());
            }
        }
        apim.execute();
        FirebaseCrashlytics.getInstance().log("End HelperMethods.sendRefreshPurhcasesServiceRequest(Context context, APGAppSettings settings, String action, String requesttype, JSONObject bookmarkjson, ArrayList<RefreshOwnedSkusListner> listeners)");
    }
    public static void sendServiceRequest(
            Context c,
            APGAppSettings settings,
            String action,
            String requestType,
            RefreshOwnedSkusListner mMySyncListener,
            JSONObject additionalData){
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.sendServiceRequest(Context context, APGAppSettings settings, String action, String requesttype, RefreshOwnedSkusListner mMySyncListener, JSONObject additionaldata)");

        // Verify the intro-offer call should happen...if not, exit
        if(action.equals("introductoryoffer")){

            // When shouldPerformIntroOfferCall allows the call, updateLastIntroOfferCall records
            // it before the parameters are built, so the record is made even if the request later
            // fails.
            if(!settings.shouldPerformIntroOfferCall()){
                FirebaseCrashlytics.getInstance().log("Skipping performing '" + action + "'");
                return;
            }
            else{

                settings.updateLastIntroOfferCall();
            }
        }

        APGServiceManagerGetFeedTaskParameters p = getAPGServiceManagerGetFeedTaskParameters(c, settings, action, requestType, additionalData);

        if(Constants.isAmazon() && APGInAppPurchaseManager.getAmazonUserId() != null){
            p.setDeveloperpayload(APGInAppPurchaseManager.getAmazonUserId());
        }

        // The parameters and listener are handed to initProducts instead of a task run here.
        APGInAppPurchaseManager.initProducts(c, p, mMySyncListener);

        FirebaseCrashlytics.getInstance().log("End HelperMethods.sendServiceRequest(Context context, APGAppSettings settings, String action, String requesttype, RefreshOwnedSkusListner mMySyncListener, JSONObject additionaldata)");
    }
    public static APGServiceManagerGetFeedTaskParameters getAPGServiceManagerGetFeedTaskParameters(
            Context c,
            APGAppSettings settings,
            String action,
            String requestType,
            JSONObject additionalData){

        // General constructor form: after context and settings come "", the package name, the
        // hardware id and the app name, then device details, "", action, requestType, purchase
        // history, a null slot and additionalData, and last the screen and session fields. The
        // argument order must match that constructor.
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.getAPGServiceManagerGetFeedTaskParameters(Context context, APGAppSettings settings, String action, String requesttype, JSONObject additionaldata)");

        APGServiceManagerGetFeedTaskParameters p =
                new APGServiceManagerGetFeedTaskParameters(
                        c, settings,
                        "",
                        c.getPackageName(),
                        HelperMethods.HardwareId(c),
                        c.getString(R.string.app_name),
                        HelperMethods.appVersion(c),
                        android.os.Build.VERSION.RELEASE,
                        "" + android.os.Build.VERSION.SDK_INT,
                        HelperMethods.DeviceName(c),
                        android.os.Build.MODEL,
                        "",
                        action,
                        requestType,
                        APGInAppPurchaseManager.purchaseHistory(),
                        null,
                        additionalData,
                        HelperMethods.ScreenWidth(c),
                        HelperMethods.ScreenHeight(c),
                        HelperMethods.SessionId(),
                        HelperMethods.SessionStart(),
                        HelperMethods.UserTimeToEPOC(),
                        HelperMethods.getAPGDeviceId());

        return p;
    }
    /**
     * Shorthand that logs the action with a null search term.
     */
    public static void logAction(Context c, APGAppSettings appSettings, String action){
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.logAction(Context c, APGAppSettings settings, String action)");
        logAction(c, appSettings, action, null);
        FirebaseCrashlytics.getInstance().log("End HelperMethods.logAction(Context c, APGAppSettings settings, String action)");
    }
    public static void logAction(Context c, APGAppSettings appSettings, String action, String searchTerm){

        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.logAction(Context c, APGAppSettings settings, String action, String additionalDetails)");
        // The logging form of the parameters: the search term goes as the action's additional
        // details, and the action id is "id" plus a GUID, as the "processed" answer expects.
        APGServiceManagerGetFeedTaskParameters p =
                new APGServiceManagerGetFeedTaskParameters(
                        c, appSettings,
                        "",
                        c.getPackageName(),
                        HelperMethods.HardwareId(c),
                        HelperMethods.appVersion(c),
                        android.os.Build.VERSION.RELEASE,
                        "" + android.os.Build.VERSION.SDK_INT,
                        HelperMethods.DeviceName(c),
                        android.os.Build.MODEL,
                        "logaction",
                        HelperMethods.ScreenWidth(c),
                        HelperMethods.ScreenHeight(c),
                        HelperMethods.SessionId(),
                        HelperMethods.SessionStart(),
                        HelperMethods.UserTimeToEPOC(),
                        HelperMethods.getAPGDeviceId(),
                        action,
                        searchTerm,
                        "id" + HelperMethods.geneateGUID());
        // A new task per call, with no listener attached, so its result is not reported back to
        // the caller.
        new APGServiceManagerGetFeedTask(p).execute();
        FirebaseCrashlytics.getInstance().log("End HelperMethods.logAction(Context c, APGAppSettings settings, String action, String additionalDetails)");
    }


    /**
     * Returns "versionName (versionCode)", for example "2.1 (42)", or a fixed error text when the
     * package cannot be found.
     */
    public static String appVersion(Context c){
        String version = "";
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            version = "Cannot load Version!";
        }
        return version;
    }


    /**
     * Encrypts with AES-GCM using a fresh 16-byte salt and 12-byte nonce on each call, so the same
     * input gives different output every time; savers therefore compare the plain cached value,
     * not the file. The key comes from APGCrypto.getAESKeyFromPassword over HardwareId and the
     * salt. For input "1" the encoded message holds 12 + 16 + 1 + 16 = 45 bytes, 60 Base64
     * characters. Any failure returns "".
     */
    public static String encryptText(String input, Context context) {
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.encryptText(String input, Context c)");
        String encryptedToken = "";

        try{
            byte[] salt = APGCrypto.getRandomNonce(16);
            byte[] nonce = APGCrypto.getRandomNonce(12);
            SecretKey key = APGCrypto.getAESKeyFromPassword(HelperMethods.HardwareId(context).toCharArray(), salt);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits; Java's GCM appends that 16-byte tag to the end of
            // cipherText.
            GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] cipherText = cipher.doFinal(input.getBytes());
            // Stored layout: nonce (12) | salt (16) | cipher text
            byte[] message = ByteBuffer.allocate(nonce.length + salt.length + cipherText.length)
                    .put(nonce)
                    .put(salt)
                    .put(cipherText)
                    .array();
            encryptedToken = Base64.getEncoder().encodeToString(message);
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().log("End HelperMethods.encryptText(String input, Context c)");
        }


        return encryptedToken;
    }
    /**
     * Reverses encryptText: decodes the Base64, splits off the 12-byte nonce and the 16-byte salt,
     * rebuilds the key from HardwareId and the salt, and decrypts the rest. Empty input skips the
     * branch, and bad Base64, too few bytes, a different key or altered data all end in the catch;
     * every one of these returns "". A null input throws inside the try and also gives "".
     */
    public static String decryptText(String input, Context context) {
        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.decryptText(String input, Context c)");

        try{
            if(input.length() > 0){
                ByteBuffer message = ByteBuffer.wrap(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)));
                byte[] nonce = new byte[12];
                message.get(nonce);
                byte[] salt = new byte[16];
                message.get(salt);
                // Everything after the nonce and salt is cipher text plus the tag; doFinal checks
                // the tag before returning any plaintext.
                byte[] cipherText = new byte[message.remaining()];
                message.get(cipherText);

                SecretKey key = APGCrypto.getAESKeyFromPassword(HelperMethods.HardwareId(context).toCharArray(), salt);

                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
                cipher.init(Cipher.DECRYPT_MODE, key, spec);
                byte[] plainText = cipher.doFinal(cipherText);
                return new String(plainText, StandardCharsets.UTF_8);
            }
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }


        FirebaseCrashlytics.getInstance().log("Begin HelperMethods.decryptText(String input, Context c)");

        return "";
    }
}

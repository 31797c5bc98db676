/*
 * Base activity for group screens: a subclass first loads the group passed in its launch intent,
 * then calls sendMessage to post text, an image or both to that group. sendMessage builds the
 * request inside the Runnable given to showLoading. An attached image is decoded from disk through
 * Glide, bounded to Constants.GROUP_IMAGE_MAX_SIZE, base64-encoded and sent with a timestamped
 * file name. A successful reply reaches the onMessageSent hook, which does nothing here, so
 * subclasses override it to show the new message. A decoding error or a server error hides the
 * indicator and shows a dialog instead.
 */
package com.zalribex.ismygym.activities.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.zalribex.ismygym.activities.ParentActivity;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.EmptyDto;
import com.zalribex.ismygym.dto.GroupDto;
import com.zalribex.ismygym.dto.GroupMessageDto;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.ZSImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class GroupParentActivity extends ParentActivity
{
    /**
     * Set by loadGroupFromIntent and null until then; sendMessage reads its id without a null
     * check.
     */
    protected GroupDto group;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }


    /**
     * Returns false when getRemoteDtoFromExtras yields null for the "extraGroupString" extra,
     * leaving group null.
     */
    protected boolean loadGroupFromIntent()
    {
        group = getRemoteDtoFromExtras("extraGroupString", GroupDto.class);

        return group != null;
    }

    /**
     * Posts the message to the group and passes the server's copy to onMessageSent. A message
     * needs a text or an image; the text is optional with an image. Reads group's id, so
     * loadGroupFromIntent must have returned true first.
     */
    protected void sendMessage(final String message, final String imagePath)
    {
        // TextUtils.isEmpty treats null and "" alike, so a null message with a non-empty image
        // path still passes.
        if(TextUtils.isEmpty(message) && TextUtils.isEmpty(imagePath))
        {
            showDialogMessage(AppUtils.getString("mensaje_obligatorio"));
            return;
        }

        // The message is checked before the loading indicator appears, so an empty one only shows
        // a dialog.
        showLoading(new Runnable() {
            @Override
            public void run()
            {
                // Only non-empty fields are added, so the server receives "mensaje" only when
                // there is text and "imagen" only when there is an image.
                Map<String, Object> params = new HashMap<>();

                if(!TextUtils.isEmpty(message))
                {
                    params.put("mensaje", message);
                }

                if(!TextUtils.isEmpty(imagePath))
                {
                    try
                    {
                        Bitmap bitmap;
                        // submit().get() blocks until Glide has decoded the file, and override
                        // bounds the decoded size to GROUP_IMAGE_MAX_SIZE on each side.
                        bitmap = Glide.with(GroupParentActivity.this)
                                .asBitmap()
                                .override(Constants.GROUP_IMAGE_MAX_SIZE, Constants.GROUP_IMAGE_MAX_SIZE)
                                .load(new File(imagePath))
                                .submit().get();

                        // The image travels inside the JSON body as a map holding a name and
                        // base64 text under "imagen", not as a separate file upload.
                        Map<String, Object> imageMap = new HashMap<>();
                        String image = ZSImageUtils.encodeToBase64(ZSImageUtils.adjustToSize(bitmap, Constants.GROUP_IMAGE_MAX_SIZE, Constants.GROUP_IMAGE_MAX_SIZE), Constants.GROUPS_IMAGE_COMPRESSION);

                        // The name comes from the current time in milliseconds, so 1234 ms gives
                        // "a-gr-1234.jpeg".
                        imageMap.put("name", String.format("a-gr-%d.jpeg", System.currentTimeMillis()));
                        imageMap.put("base64", image);
                        params.put("imagen", imageMap);
                    }
                    catch (InterruptedException | ExecutionException e)
                    {
                        // If decoding fails, nothing is posted and the user is told.
                        Log.e(MainApplication.getInstance().getTagDebug(), e.toString());
                        // The UI calls are posted with runOnUiThread, and the return skips the
                        // post entirely.
                        runOnUiThread(() -> { hideLoading(); showDialogMessage(AppUtils.getString("error_descripcion")); });
                        return;
                    }

                }

                // The id is formatted with %d into the query string, and the reply is parsed as
                // GroupMessageDto objects.
                new EmptyDto().post(String.format("socio/enviarMensajeGrupo?id=%d", group.getId()), params, GroupMessageDto.class, new ZSRemoteDto.RemoteDtoResponseListener()
                {
                    @Override
                    public void remoteDtoServerFinish(List<Object> list, int serverCode, String message, String total, JSONObject allData)
                    {
                        hideLoading();

                        // A null or empty reply list only hides the indicator; no hook is called
                        // and no dialog appears.
                        if(list != null && list.size() > 0)
                        {
                            onMessageSent((GroupMessageDto) list.get(0));
                        }
                    }

                    @Override
                    public void remoteDtoServerError(String status, int serverCode, String dataServerError)
                    {
                        hideLoading();
                        // The server's error text is shown to the user unchanged.
                        showDialogMessage(dataServerError);
                    }
                });
            }
        });
    }

    /**
     * Empty hook that receives the first message returned after a successful post.
     */
    protected void onMessageSent(GroupMessageDto dto)
    {

    }
}

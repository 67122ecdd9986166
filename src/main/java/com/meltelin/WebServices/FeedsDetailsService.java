/*
 * Fetches public details for the webcasts listed in webCastIds, with categories expanded, and
 * parses the body into a JSONObject kept through setProcessedObject. A null body, or any read or
 * parse exception, leaves nothing stored and is not reported. equals treats two requests as the
 * same when both the webinar type and the id string match. typeOfWebinar and pageNumber are stored
 * but play no part in building the URL.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.Helper.Utility;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class FeedsDetailsService extends HttpRequest
{
    private String typeOfWebinar;
    /**
     * Compared as a single string, so the same ids listed in a different order, such as "1,2" and
     * "2,1", make two requests unequal.
     */
    private String webCastIds;
    private int    pageNumber;

    public FeedsDetailsService(Context context)
    {
        super(context);
    }


    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof FeedsDetailsService))
        {
            return false;
        }
        boolean isEqual = false;
        FeedsDetailsService service = (FeedsDetailsService) other;
        if (isTypeMatched(service.typeOfWebinar) &&
                isCastIdMatched(service.webCastIds))
        {
            isEqual = true;
        }
        return isEqual;
    }

    private boolean isTypeMatched(String otherType)
    {
        boolean isMatched = false;
        // Types match when Utility.isEmpty holds for both, or when this type is non-null and
        // equals the other ignoring case; e.g. "Live" matches "live", but a null type here never
        // matches a non-empty one.
        if (Utility.isEmpty(typeOfWebinar) && Utility.isEmpty(otherType) ||
                ((typeOfWebinar != null) && typeOfWebinar.equalsIgnoreCase(otherType)))
        {
            isMatched = true;
        }
        return isMatched;
    }

    private boolean isCastIdMatched(String otherCastId)
    {
        boolean isMatched = false;
        // Uses the same rule as isTypeMatched, applied to the whole id string.
        if (Utility.isEmpty(webCastIds) && Utility.isEmpty(otherCastId) ||
                ((webCastIds != null) && webCastIds.equalsIgnoreCase(otherCastId)))
        {
            isMatched = true;
        }
        return isMatched;
    }

    public String getTypeOfWebinar()
    {
        return typeOfWebinar;
    }

    public void setTypeOfWebinar(String typeOfWebinar)
    {
        this.typeOfWebinar = typeOfWebinar;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    @Override
    public String getHttpMethod()
    {
        return HTTP_GET;
    }

    @Override
    public Uri.Builder getRequestURL()
    {
        String urlStr = ResourcesUtil.getBaseUrl() + "/service/channel/webcasts/public";
        Uri aUri = Uri.parse(urlStr);
        Uri.Builder builder = aUri.buildUpon();
        // Example: webCastIds "101,102" becomes the value of ids, sent together with
        // expand=categories.
        builder.appendQueryParameter("ids", webCastIds);
        builder.appendQueryParameter("expand", "categories");
        return builder;
    }

    @Override
    public void buildHeaders()
    {
        this.addCommonHeaders();
        this.addRequestHeader("Content-Type", "Application/json");
        this.addRequestHeader("Accept", "Application/json");
    }

    public String getWebCastIds()
    {
        return webCastIds;
    }

    public void setWebCastIds(String webCastIds)
    {
        this.webCastIds = webCastIds;
    }

    @Override
    public void processResponse(InputStream inputSteam)
    {
        try
        {
            String response = IOHelper.getStringFromInputStream(inputSteam);
            // A null response skips parsing, so no processed object is set.
            if (response != null)
            {
                JSONObject jsonObject = new JSONObject(response);
                this.setProcessedObject(jsonObject);
            }
        } catch (Exception e)
        {
        }
    }
}

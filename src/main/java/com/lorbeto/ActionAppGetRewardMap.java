/*
 * Loads the reward tables for sign-up, Facebook sign-up and Facebook match with a GET on
 * "/app/rewards" and hands them to the app's rewards object. The raw body is logged first, and
 * parsing happens only on SUCCESS. Each of the three sub-maps is read in its own try block: a
 * missing key or an exception leaves that table as an empty map, while the other two still load.
 * The target callback runs regardless of the outcome.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public class ActionAppGetRewardMap extends LorbetoAction<ActionAppGetRewardMap.ILorbeto>
{
  //
  // Constants
  //
  private static final String TAG = ActionAppGetRewardMap.class.getName();
  private static String URL = "/app/rewards";

  // Attributes
  private static String REWARDS = "rewards";
  private static String SIGNUP = "signup";
  private static String FBSIGNUP = "facebook_signup";
  private static String FBMATCH = "facebook_match";

  //
  // Constructors
  //

  /**
  *
  * @param app App core
  */
  public ActionAppGetRewardMap(LorbetoApp app)
  {
    super(app, LorbetoHttpRequest.GET, URL);
  }

  //
  // LorbetoAction
  //


  /**
  *
  * @see LorbetoAction#onRequest(LorbetoHttpRequest request)
  */
  @Override
  protected void onRequest(LorbetoHttpRequest request)
  {
    super.onRequest(request);

  }

  /**
  *
  * @see LorbetoAction#onResponse(LorbetoHttpResponse response)
  */
  @Override
  @SuppressWarnings("unchecked")
  protected void onResponse(LorbetoHttpResponse response)
  {
    super.onResponse(response);

    Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());

    if (this.getStatusCode() == StatusCodes.SUCCESS)
    {
      if (response.getBody().containsKey(REWARDS))
      {
        Map<String, Object> rewards = (HashMap<String, Object>)response.getBody().get(REWARDS);
        HashMap<String, Integer> signup = new HashMap<String, Integer>();
        // Separate try blocks keep one malformed table from discarding the others that were read
        // correctly.
        try {
          if (rewards.containsKey(SIGNUP))
          {
            // Because of erasure, this cast checks only that the value is a HashMap; a non-Integer
            // value inside it surfaces only when it is read later.
            signup = (HashMap<String, Integer>)rewards.get(SIGNUP);
          } else {
            LogStatus(StatusCodes.INVALID_KEY, SIGNUP + ": key not found");
          }
        }
        catch (Exception e)
        {
          Lorbeto.LOGI(TAG, e.getMessage());
        }

        HashMap<String, Integer> fbSignup = new HashMap<String, Integer>();
        try {
          if (rewards.containsKey(FBSIGNUP))
          {
            fbSignup = (HashMap<String, Integer>)rewards.get(FBSIGNUP);
          } else {
            LogStatus(StatusCodes.INVALID_KEY, FBSIGNUP + ": key not found");
          }
        }
        catch (Exception e)
        {
          Lorbeto.LOGI(TAG, e.getMessage());
        }

        HashMap<String, Integer> fbMatch = new HashMap<String, Integer>();
        try {
          if (rewards.containsKey(FBMATCH))
          {
            fbMatch = (HashMap<String, Integer>)rewards.get(FBMATCH);
          } else {
            LogStatus(StatusCodes.INVALID_KEY, FBMATCH + ": key not found");
          }
        }
        catch (Exception e)
        {
          Lorbeto.LOGI(TAG, e.getMessage());
        }

        // The three tables are always passed together, so a partial response still updates all
        // three, with empty maps for the failed ones.
        this.app().getRewards().setRewards(signup, fbSignup, fbMatch);
      } else {
        LogStatus(StatusCodes.INVALID_KEY, REWARDS + ": key not found");
      }
    }

    // The target is notified even when the status is not SUCCESS or "rewards" was absent.
    if (hasTarget())
    {
      getTarget().onActionAppGetRewardMap(this);
    }
  }

  //
  // Target Definition
  //

  /**
  *
  * Callback called on response
  */
  public interface ILorbeto
  {
    void onActionAppGetRewardMap(ActionAppGetRewardMap action);
  }
}

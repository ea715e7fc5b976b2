package com.lorbeto;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class that represents data in a match.<br/>
 */
public class Match
{
    /**
     * Passed to every action built below.
     */
    private LorbetoApp _app;

    private String _matchId;
    private String _opponentUsername;
    private String _opponentId;
    private String _opponentFBId;
    private String _opponentAvatarId;
    /**
     * Both constructors create it, so it is never null; getMoves() hands out this same list.
     */
    private ArrayList<MatchMove> _moves;
    private String _turn;
    private Boolean _closed;
    private Boolean _resigned;
    private Boolean _rejected;
    private Date _createdUTC;
    private Date _updatedUTC;
    private int _moveNum;
    private Boolean _newMessage;
    private Boolean _nudged;
    private Boolean _completed;
    private Boolean _randomMatch;
    private Boolean _accepted;
    private String _appVersion;

	/**
	 * <b>Internal Usage</b>
	 * 
	 * @param app
	 * @param matchId
	 * @param opponentUsername
	 * @param opponentId
	 * @param opponentFBId
	 * @param opponentAvatarId
	 * @param turn
	 * @param closed
	 * @param resigned
	 * @param rejected
	 * @param createdUTC
	 * @param updatedUTC
	 * @param moveNum
	 * @param newMessage
	 * @param nudged
	 * @param completed
	 * @param randomMatch
	 * @param accepted
	 * @param appVersion
	 */
    Match (LorbetoApp app, String matchId, String opponentUsername, String opponentId, String opponentFBId, String opponentAvatarId, String turn, Boolean closed, Boolean resigned,
        Boolean rejected, Date createdUTC, Date updatedUTC, int moveNum, Boolean newMessage, Boolean nudged, Boolean completed, Boolean randomMatch, Boolean accepted, String appVersion)
    {
        // Full constructor for a match with known state; every value is stored as given.
        _app = app;

        _matchId = matchId;
        _opponentUsername = opponentUsername;
        _opponentId = opponentId;
        _opponentFBId = opponentFBId;
        _opponentAvatarId = opponentAvatarId;
        _turn = turn;
        _closed = closed;
        _resigned = resigned;
        _rejected = rejected;
        _createdUTC = createdUTC;
        _updatedUTC = updatedUTC;
        _moveNum = moveNum;
        _newMessage = newMessage;
        _nudged = nudged;
        _completed = completed;
        _randomMatch = randomMatch;
        _accepted = accepted;
        _appVersion = appVersion;

        _moves = new ArrayList<MatchMove>();
    }

	/**
	 * <b>Internal Usage</b>
	 * 
	 * @param app
	 * @param matchId
	 * @param opponentUsername
	 * @param opponentId
	 * @param opponentFBId
	 * @param opponentAvatarId
	 */
    Match(LorbetoApp app, String matchId, String opponentUsername, String opponentId, String opponentFBId, String opponentAvatarId)
    {
    	 // Sets only the id and opponent fields. The Boolean status getters and both dates then
    	 // return null, and getMoveNum returns 0.
    	 _app = app;

         _matchId = matchId;
         _opponentUsername = opponentUsername;
         _opponentId = opponentId;
         _opponentFBId = opponentFBId;
         _opponentAvatarId = opponentAvatarId;

         _moves = new ArrayList<MatchMove>();
    }

    /** 
     * Get the status of the match
     * 
     *@return an ActionMatchGetStatus object
     */
    public ActionMatchGetStatus getStatus ()
    {
        // Each call builds a new action for this match's id.
        return new ActionMatchGetStatus(_app, _matchId);    
    }
    
    /**
     * Gets the moves of the match starting at moveNum 
     *@param moveNum the starting move number to get
     *@return the ActionMatchGetMoves object
     */
    public ActionMatchGetMoves getMoves (int moveNum)
    {
        // moveNum is the first move to fetch, not a count. The no-argument getMoves only returns
        // the local list.
        return new ActionMatchGetMoves(  _app, getMatchId(), moveNum );
    }

    /**
     * Get chat messages of current match
     * 
     * @return the ActionMatchGetChatMessage object
     */
    public ActionMatchGetChatMessage getChatMessages ()
    {
        return new ActionMatchGetChatMessage ( _app, getMatchId() );
    }

    /**
     * Get chat messages of specified match
     * 
     * @param matchId
     * @return the ActionMatchGetChatMessage object
     */
    public ActionMatchGetChatMessage getChatMessages (String matchId)
    {
        // Uses the given id and ignores this match's own; the two-argument sendChatMessage works
        // the same way.
        return new ActionMatchGetChatMessage( _app, matchId );
    }
    
	/**
	 * Send a message to the opponent in this match.
	 * 
	 * @param message
	 * @return the ActionMatchChatMessage object
	 */
    public ActionMatchChatMessage sendChatMessage (String message)
    {
        return new ActionMatchChatMessage(_app, getMatchId(), message);
    }
    
    /** 
     * Send a message to the opponent in a match.
     * 
     * @param matchId
     * @param message
     * @return the ActionMatchChatMessage object
     */
    public ActionMatchChatMessage sendChatMessage (String matchId, String message)
    {
        return new ActionMatchChatMessage(_app, matchId, message);
    }
    
    /**
     * Returns the matchId of this match
     */
    public String getMatchId ()
    {
        return _matchId;
    }
    
    /**
     * Returns the opponent's username of this match
     */
    public String getOpponentUsername()
    {
        return _opponentUsername;
    }
    
    /**
     * Returns the opponent's Id of this match
     */
    public String getOpponentId()
    {
        return _opponentId;
    }
    
    /**
     * Returns the opponent's Facebook Id of this match
     */
    public String getOpponentFBId()
    {
        return _opponentFBId;
    }
    
    /**
     * Returns the opponent's avatar Id of this match
     */
    public String getOpponentAvatarId()
    {
        return _opponentAvatarId;
    }
    
    /**
     * Returns the id of the person whose turn it is 
     */
    public String getTurn()
    {
        return _turn;
    }
    
    /**
     * Returns whether match is closed
     */
    public Boolean getClosed()
    {
        // The Boolean getters return boxed values that can be null, so unboxing straight into
        // boolean can throw.
        return _closed;
    }
    
    /**
     * Returns whether match has been resigned
     */
    public Boolean getResigned()
    {
        return _resigned;
    }
    
    /**
     * Returns whether match has been rejected
     */
    public Boolean getRejected()
    {
        return _rejected;
    }
    /**
     * Returns the time that the match was created
     */
    public Date getCreatedUTC()
    {
        return _createdUTC;
    }
    
    /**
     * Returns the time that the match was last updated
     */
    public Date getUpdatedUTC()
    {
        return _updatedUTC;
    }
    
    /**
     * Returns the last move number played
     */
    public int getMoveNum()
    {
        return _moveNum;
    }
    
    /**
     * Returns whether there are new messages to retrieve
     */
    public Boolean getNewMessage()
    {
        return _newMessage;
    }

    /**
     * Returns whether match has been nudged
     */
    public Boolean getNudged()
    {
        return _nudged;
    }
   
    /**
     * Returns whether match has been completed
     */
    public Boolean getCompleted()
    {
        return _completed;
    }
    
    /**
     * Returns whether match is a random match
     */
    public Boolean getRandomMatch()
    {
        return _randomMatch;
    }
   
    /**
     * Returns whether opponent has accepted invitation
     */
    public Boolean getAccepted()
    {
        return _accepted;
    }
    
    /**
     * The version of the game
     */
    public String getAppVersion()
    {
        return _appVersion;
    }

    /**
     * List of moves
     * 
     * @return array of type MatchMove
     */
    public ArrayList<MatchMove> getMoves()
    {
        // The live list, not a copy; changes made by callers show up on this match.
        return _moves;
    }
}

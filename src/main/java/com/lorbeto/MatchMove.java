package com.lorbeto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Class that represents moves in a match
 */
public class MatchMove
{
    private int _moveNumber;
    private String _moveId;
    private Date _createdUTC;
    private Date _updatedUTC;
    private String _data;
    private String _userId;
    private ArrayList<String> _rewardItems;
    private HashMap<String, Integer> _attackItems;
    private HashMap<String, Integer> _selectedItems;

	/**
	 * <b>Internal Usage</b>
	 * 
	 * @param moveNumber
	 * @param moveId
	 * @param createdUTC
	 * @param updatedUTC
	 * @param data
	 * @param userId
	 * @param rewardItems
	 * @param attackItems
	 * @param selectedItems
	 */
    MatchMove(int moveNumber, String moveId, Date createdUTC, Date updatedUTC, String data, String userId, ArrayList<String> rewardItems, HashMap<String, Integer> attackItems,
       HashMap<String, Integer> selectedItems)
    {
        _moveNumber = moveNumber;
        _moveId = moveId;
        _createdUTC = createdUTC;
        _updatedUTC = updatedUTC;
        _data = data;
        _userId = userId;
        // The three collections are stored by reference as passed, so the getters return the
        // caller's own instances, or null if null was passed.
        _rewardItems = rewardItems;
        _attackItems = attackItems;
        _selectedItems = selectedItems;
    }
      
    /**
     * Move number (order) in this match
     */    
    public int getMoveNumber()
    {
        return _moveNumber;
    }
    
    /**
     * Id of the move
     */
    public String getMoveId()
    {
        return _moveId;
    }
    
    /**
     * Date Move was created
     */   
    public Date getCreatedUTC()
    {
        return _createdUTC;
    }
    
    /**
     * Date Move was updated
     */
    public Date getUpdatedUTC()
    {
        return _updatedUTC;
    }
    
    /**
     * Stored move data
     */
    public String getData()
    {
        return _data;
    }
    
    /**
     * User Id of player who made the move
     */
    public String getUserId()
    {
        return _userId;
    }

    /**
     * List of reward item keys
     */
    public ArrayList<String> getRewardItems()
    {
        return _rewardItems;
    }

    /**
     * Map of item key and item level for attack items
     */
    public HashMap<String, Integer> getAttackItems()
    {
    	return _attackItems;
    }

    /**
     * Map of item key and item level of items selected to use in the match 
     */
    public HashMap<String, Integer> getSelectedItems()
    {
        return _selectedItems;
    }    
}

/*
 * A list of users with linear lookups by a single field and sorting by a chosen UserFields value.
 * Each find method walks the list in order and returns the first match or null; a null argument
 * matches only users whose field is null. getUserList and getUserListDescending sort this list
 * itself in place, then return a new UserList copied from it, so the original list is reordered
 * too. The class is also its own Comparator, ordering users by name.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("serial")
public class UserList extends ArrayList<User> implements Comparator<User> {

	private LorbetoApp _app;
	
	public UserList(LorbetoApp app){
		
		_app = app;
		
	}
		
	public UserList(LorbetoApp app, ArrayList<User> items){
	
		super(items);			
		_app = app;
		
	}
	
	public User findUserById(String itemId){
		
		for(User item : this){
			
			// Checking the argument for null first lets a null id match a user with a null id
			// without calling equals on null.
			if(itemId == null ? item.getId() == null : itemId.equals(item.getId()))
				return item;
		}
		
		return null;
	}	
	
	public User findUserByName(String itemName){
		
		for(User item : this){
			
			if(itemName == null ? item.getName() == null : itemName.equals(item.getName()))
				return item;
		}
		
		return null;
	}
	
	public User findUserByEmail(String itemEmail){
		
		for(User item : this){
			
			if(itemEmail == null ? item.getEmail() == null : itemEmail.equals(item.getEmail()))
				return item;
		}
		
		return null;
	}
	
	public User findUserByFacebookId(String itemFacebookId){
		
		for(User item : this){
			
			if(itemFacebookId == null ? item.getFacebookId() == null : itemFacebookId.equals(item.getFacebookId()))
				return item;
		}
		
		return null;
	}
	
	public User findUserBySessionId(String itemSessionId){
		
		for(User item : this){
			
			if(itemSessionId == null ? item.getSessionId() == null : itemSessionId.equals(item.getSessionId()))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Matches on the push flag, not the name: it returns the first user whose getPushEnabled()
	 * unboxes to the given value, so false returns the first user with push off.
	 */
	public User findUserByName(boolean itemPushEnabled){
		
		for(User item : this){
			
			if(item.getPushEnabled() == itemPushEnabled)
				return item;
		}
		
		return null;
	}
	
	public UserList getUserList(UserFields field) throws Exception {
	    
		UserList returnList;
	    
		switch(field){
		
		case Id:
			
			// Sorting changes the order of this list itself; every element needs a non-null id
			// because compareTo is called on it, and Collections.sort is stable, so equal ids keep
			// their relative order.
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getId().compareTo(p2.getId());
				}
			});
			
			// The new list holds the same User objects but keeps its own order from here on.
			returnList = new UserList(_app, this);
			break;
				
			case Name:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getName().compareTo(p2.getName());
				}
			});
			
			returnList = new UserList(_app, this);
			break;
			
		case Email:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getEmail().compareTo(p2.getEmail());
				}
			});
			
			returnList = new UserList(_app, this);
			break;
			
		case FacebookId:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getFacebookId().compareTo(p2.getFacebookId());
				}
			});
			
			returnList = new UserList(_app, this);
			break;
		
		case PushEnabled:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					// Boolean.compareTo puts false before true, so users with push off come first.
					return p1.getPushEnabled().compareTo(p2.getPushEnabled());
				}
			});
			
			returnList = new UserList(_app, this);
			break;
			
		default: 
			
			// SessionId has no case in this switch, so it reaches this throw, as does any other
			// unhandled value.
			throw new Exception("UserFields " + field.toString() + " not found");
			
		}
	   
        return returnList;
    }
	
	public UserList getUserListDescending(UserFields field) throws Exception {
	    
		UserList returnList;
	    
		switch(field){
		
		case Id:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					// Negating reverses the order: "a".compareTo("b") is -1, and times -1 that
					// gives 1, so "b" sorts before "a".
					return p1.getId().compareTo(p2.getId()) * -1;
				}
			});
			
			returnList = new UserList(_app, this);
			break;
				
			case Name:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getName().compareTo(p2.getName()) * -1;
				}
			});
			
			returnList = new UserList(_app, this);
			break;
			
		case Email:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getEmail().compareTo(p2.getEmail()) * -1;					
				}
			});
			
			returnList = new UserList(_app, this);
			break;
			
		case FacebookId:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					return p1.getFacebookId().compareTo(p2.getFacebookId()) * -1;
				}
			});
			
			returnList = new UserList(_app, this);
			break;
		
		case PushEnabled:
			
			Collections.sort(this, new Comparator<User>(){

				@Override
				public int compare(User p1, User p2) {
					
					// Reversed here, so users with push on come first.
					return p1.getPushEnabled().compareTo(p2.getPushEnabled()) * -1;
				}
			});
			
			returnList = new UserList(_app, this);
			break;
			
		default: 
			
			throw new Exception("UserFields " + field.toString() + " not found");
			
		}
	   
        return returnList;
    }
	

	/**
	 * Applies when the list itself is passed as a Comparator; it compares names directly, so both
	 * users need a non-null name.
	 */
	@Override
	public int compare(User user1, User user2) {
		
		return user1.getName().compareTo(user2.getName());
	}
	
    /**
     * SessionId is declared here, but neither sorting method has a branch for it.
     */
    public enum UserFields {
        Id, Name, Email, FacebookId, SessionId, PushEnabled;
    }
}

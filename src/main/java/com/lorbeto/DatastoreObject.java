package com.lorbeto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Container of data for Datastore.
 *
 */
public class DatastoreObject {
	
	// JSON key names, also used outside of this class
	static final String OBJECTS = "objects";
	static final String OBJECT = "object";
	static final String ID = "id";
	static final String NAME = "name";
	static final String TYPE = "type";
	static final String DATA = "data";
	static final String CREATED_AT = "created_at";
	static final String UPDATED_AT = "updated_at";
	
	private String _name;
	private String _type;
	private String _id;
	private Map<String, Object> _data;
	private Date _createdAt;
	private Date _updatedAt;
	
	/**
	 * Container of data for Datastore.
	 * 
	 * @param name			the name of the data object.
	 * @param type			the type shared by data objects of the same kind.
	 * @param id			the id of the data object.
	 * @param data			the data assigned to this data object; an empty map is used when null.
	 * @param createdAt		the date and time this data object was created.
	 * @param updatedAt		the date and time this data object was updated.
	 */
	DatastoreObject(String name, String type, String id, Map<String, Object> data, Date createdAt, Date updatedAt) {
		
		this._name = name;
		this._type = type;
		this._id = id;
		// Null data becomes an empty map, so getData never returns null. A non-null map is stored
		// as the same instance.
		this._data = (data == null) ? new HashMap<String, Object>() : data;
		this._createdAt = createdAt;
		this._updatedAt = updatedAt;
	}
	
	/**
	 * Returns the name of this datastore object.
	 */
	public String getName() {
		return this._name;
	}
	
	/** 
	 * Returns the type of this datastore object.
	 */
	public String getType() {
		return this._type;
	}
	
	/** 
	 * Returns the id of this datastore object.
	 */
	public String getId() {
		return this._id;
	}
	
	/**
	 * Returns the generic data fields of this datastore object.
	 */
	public Map<String, Object> getData() {
		// This returns the stored map itself, so changes made by the caller show up in this
		// object.
		return this._data;
	}
	
	/**
	 * Returns the date this datastore object was created.
	 */
	public Date getCreatedAt() {
		return this._createdAt;
	}
	
	/**
	 * Returns the date this datastore object was last updated. 
	 */
	public Date getUpdatedAt() {
		return this._updatedAt;
	}

	// Converts a Map<K,V> of data to a DatastoreObject.
	static DatastoreObject convert(Map<String, Object> object) {
		
		DatastoreObject result = null;
		if (object != null) {
			
			String id = (String) object.get(DatastoreObject.ID);
			String name = (String) object.get(DatastoreObject.NAME);
			String type = (String) object.get(DatastoreObject.TYPE);
			// A missing data key yields null, which the constructor turns into an empty map.
			Map<String,Object> data = (Map<String,Object>) object.get(DatastoreObject.DATA);
			Date createdAt = new Date((Long) object.get(DatastoreObject.CREATED_AT));
			Date updatedAt = new Date((Long) object.get(DatastoreObject.UPDATED_AT));
			
			result = new DatastoreObject(name, type, id, data, createdAt, updatedAt);
		}
		
		return result;
    }

}

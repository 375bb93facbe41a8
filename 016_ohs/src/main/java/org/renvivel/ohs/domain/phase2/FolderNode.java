package org.renvivel.ohs.domain.phase2;

/*
 * Scheduling node representing a folder.
 */
public class FolderNode extends SchedNode {

	private static final long serialVersionUID = 1L;

	private String name;
	
	private PermissionType permissionType;

	/**
	 * Each constant maps to a one-character code, read and written through toChar and
	 * valueOf(char).
	 */
	public enum PermissionType {
		OWNED           ('O'), // folder is owned by the user
		OWNED_DELEGATED ('T'), // folder is owned by the user and he delegated access to other users
		DELEGATED       ('D'), // folder is shared with the user
		REVOKED         ('R'), // folder access has been revoked to the user
		UNDEFINED  	  ('U');   // folder access is undefined

		private char code;

		PermissionType(char code) {
			this.code = code;
		}

		public char toChar() {
			return code;
		}

		/**
		 * Returns the type with the given code, or null if none matches.
		 */
		public static PermissionType valueOf(char code) {
			// A code matching no constant yields null, not UNDEFINED, so callers must handle null.
			PermissionType status = null;
			for (PermissionType nextStatus : PermissionType.values()) {
				if (nextStatus.toChar() == code) {
					status = nextStatus;
					break;
				}
		    }
			return status;
		}

		/**
		 * Returns the type whose one-character code is the given string (as a coded enum column
		 * holds it); a longer string is looked up by constant name.
		 */
		public static PermissionType fromCode(String code) {
			return code.length() == 1 ? valueOf(code.charAt(0)) : valueOf(code);
		}
	}
	
	/**
	 * Leaves permissionType null; the other constructors set it.
	 */
	public FolderNode() {
		super();
	}

	/**
	 * Constructor. The permission type is set to UNDEFINED.
	 * 
	 * @param schedRepId
	 * @param name
	 */
	public FolderNode(Integer schedRepId, String name) {
		super(schedRepId);
		this.name = name;
		this.permissionType = PermissionType.UNDEFINED;
	}

	/**
	 * Constructor.
	 * 
	 * @param schedRepId
	 * @param name
	 * @param permissionType
	 */
	public FolderNode(Integer schedRepId, String name, PermissionType permissionType) {
		super(schedRepId);
		this.name = name;
		this.permissionType = permissionType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		FolderNode obj = null;

		// name is an immutable String, so copying the reference after super.clone is enough.
		obj = (FolderNode) super.clone();
		if (this.name != null) {
			obj.name = this.name;
		}

		return obj;
	}

	@Override
	public String toString() {
		final String TAB = "    ";

		String retValue = "";

		retValue = "FolderNode ( " + super.toString() + TAB + "name = "
				+ this.name + TAB + " )";

		return retValue;
	}

	public void setPermissionType(PermissionType permissionType) {
		this.permissionType = permissionType;
	}

	public PermissionType getPermissionType() {
		return permissionType;
	}

	/**
	 * Folders carry no user priority and have no export file extension, so both getters return
	 * null.
	 */
	@Override
	public Integer getUserPriority() {
		return null;
	}

	@Override
	public String getFileExtension() {
		return null;
	}

	
}

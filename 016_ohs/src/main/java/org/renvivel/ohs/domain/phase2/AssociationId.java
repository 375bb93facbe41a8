/*
 * Records a pairing of a local and a remote integer id, tagged with a Type that names what kind of
 * object is paired; toString renders the type code together with both ids.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AssociationId implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public enum Type {
		OBS_BLOCK("O"),
		SCHED_NODE("N"),
		SCHED_EDGE("E");
		

		@Override
		public String toString() {
			return code;
		}

		private String code;
		
		/**
		 * Filled once by the static block below, which runs after all constants exist, so every
		 * code maps to its constant.
		 */
		private static Map<String, Type> codeMap = new HashMap<String, Type>();

		static
		{
			for (Type nextType : Type.values()) {
				codeMap.put(nextType.code, nextType);
			}


		}
		
		private Type(String code) {
			this.code = code;
		}
		
		/**
		 * Returns null for an unknown or null code because HashMap.get finds no entry, e.g.
		 * fromCode("X") gives null.
		 */
		public static Type fromCode(String code) {
			return codeMap.get(code);
		}
	}

	private Integer id;
	private Integer localId;
	private Integer remoteId;
	private Type type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getLocalId() {
		return localId;
	}

	public void setLocalId(Integer localId) {
		this.localId = localId;
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}


	public String toString() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("Remoteid[");
		buffer.append("type = ").append(type.toString());
		buffer.append("; local id = ").append(localId);
		buffer.append("; remote id = ").append(remoteId);
		buffer.append("]");

		return buffer.toString();

	}

}

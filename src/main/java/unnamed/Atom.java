package unnamed;

/**
 * MP4 Box. An atom can be a 
 * <ol>
 * <li>container for other atoms: the byte array is <code>null</code>,
 * the array field <code>children</code>, instead, is filled with other atoms.</li>
 * <li>data atom: holds a byte array as content (field <code>data</code> is not null).</li>
 * </ol>
 * A full atom additionally carries a version byte and three flag bytes.
 * Children may not be added to atoms holding data.
 * Data may not be added to container atoms.
 */
class Atom {

	/**
	 * Total byte length including this header, recomputed whenever data or children change.
	 */
	private int size;			//  4 bytes
	private int type;			//  4 bytes
	private byte[] data;

	private Atom[] children;

	private byte version;		//  1 byte
	private int flags;			// 	3 bytes

	/**
	 * Creates a new non-full Atom with no children
	 * and no data.
	 * @param txtType 4 char long box name
	 */
	public Atom(final String txtType) {
		// Four bytes of size plus four bytes of type.
		this.size = 8;
		this.type = parseType(txtType);
		this.data = null;

		this.children = null;

		// A negative version marks a plain atom. Full atoms therefore need version 0..127, since
		// byte is signed.
		this.version = -1;
		this.flags = 0;
	}

	/**
	 * Creates a new full Atom with no children
	 * and no data.
	 * @param txtType - 4 char long box name
	 * @param version - 1 byte version
	 * @param flags - 3 byte flags packed in a 4 byte int (MSB unused)
	 */
	public Atom(String txtType, byte version, int flags) {
		// Header plus one version byte and three flag bytes.
		this.size = 12;
		this.type = parseType(txtType);
		this.data = null;

		this.children = null;

		this.version = version;
		this.flags = flags;
	}

	/**
	 * A parent reads its children's sizes only here, so a child changed after being added leaves
	 * the parent's size stale. toBytes would then overrun or underfill the array it allocates, so
	 * build children fully before adding them.
	 */
	private void updateSize() {
		int updatedSize = 8;
		if (version >= 0) {
			updatedSize += 4; //Size of the version and flags
		}
		if (this.data != null) {
			updatedSize += this.data.length;
		} else {
			if (this.children != null) {
				for (int i = 0; i < this.children.length; i++) {
					updatedSize  += this.children[i].getSize();
				}				
			}
		}
		this.size = updatedSize;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Expects at least four ASCII characters, and extra characters are ignored. "ftyp" packs to
	 * 0x66747970.
	 */
	private int parseType(final String txtType) {
		return	(((byte) txtType.charAt(0)) << 24) |
				(((byte) txtType.charAt(1)) << 16) |
				(((byte) txtType.charAt(2)) << 8) |
				(((byte) txtType.charAt(3)));
	}

	public String getType() {
		String type = "";

		type += ((char) (byte) ((this.type >> 24) & 0xFF));
		type += ((char) (byte) ((this.type >> 16) & 0xFF));
		type += ((char) (byte) ((this.type >> 8) & 0xFF));
		type += ((char) (byte) (this.type & 0xFF));

		return type;
	}

	/**
	 * Rejected for containers and for null. Replacing existing data is allowed.
	 */
	public boolean setData(final byte[] data) {
		if (this.children != null || data == null) {
			return false;
		}

		this.data = data;
		updateSize();
		return true;
	}

	public byte[] getData() {
		return this.data;
	}

	public boolean addChild(final Atom child) {
		if (this.data != null || child == null) {
			return false;
		}

		// The array grows by one per call, copying all children each time.
		final Atom[] newChildren = new Atom[
			this.children != null ? this.children.length + 1 : 1];
		
		if (this.children != null) {
			System.arraycopy(this.children, 0, newChildren, 0, this.children.length);
		}
		newChildren[newChildren.length - 1] = child;
		
		this.children = newChildren;
		updateSize();
		
		return true;
	}

	/**
	 * The path is dot-separated, such as "moov.trak.mdia". At each level only the first child of a
	 * matching type is followed, so later siblings of the same type are never searched.
	 */
	public Atom findChild(final String txtChildPath) {
		if(this.children == null) {
			return null;
		}

		final String[] childPaths = txtChildPath.split("\\.", 2);

		for (int i = 0; i < this.children.length; i++) {
			if (this.children[i].getType().equals(childPaths[0])) {
				if (childPaths.length == 1) {
					return this.children[i];
				}
				
				return this.children[i].findChild(childPaths[1]);
			}
		}

		// No suitable child found.
		return null;
	}

	/**
	 * Writes big-endian, and only the low 24 bits of flags are emitted.
	 */
	public byte[] toBytes() {
		final byte[] ret = new byte[this.size];
		int pos = 0;

		ret[pos++] = (byte) ((this.size >> 24) & 0xFF);
		ret[pos++] = (byte) ((this.size >> 16) & 0xFF);
		ret[pos++] = (byte) ((this.size >> 8) & 0xFF);
		ret[pos++] = (byte) (this.size & 0xFF);
		ret[pos++] = (byte) ((this.type >> 24) & 0xFF);		
		ret[pos++] = (byte) ((this.type >> 16) & 0xFF);		
		ret[pos++] = (byte) ((this.type >> 8) & 0xFF);		
		ret[pos++] = (byte) ((this.type) & 0xFF);
		if (this.version >= 0) {
			ret[pos++] = this.version;
			ret[pos++] = (byte) ((this.flags >> 16) & 0xFF);		
			ret[pos++] = (byte) ((this.flags >> 8) & 0xFF);		
			ret[pos++] = (byte) ((this.flags) & 0xFF);
		}
		if (this.data != null) {
			System.arraycopy(this.data, 0, ret, pos, this.data.length);
			pos += this.data.length;
		} else {
			if (this.children != null) {
				for (int i = 0; i < this.children.length; i++) {
					byte[] bytes = this.children[i].toBytes();
					System.arraycopy(bytes, 0, ret, pos, bytes.length);
					pos += bytes.length;
				}
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		final byte[] atomBytes = toBytes();
		String ret = "";
		// Hex dump with eight bytes per line.
		for(int i = 0; i < atomBytes.length; ++i) {
			if(i % 8 == 0 && i > 0) {
				ret += "\n";
			}

			ret += String.format("0x%02X", atomBytes[i]);
			if(i < atomBytes.length - 1) {
				ret += ",";

				if(i % 8 < 7) {
					ret += " ";
				}
			}
		}
		ret += "\n";
		return ret;
	}
}

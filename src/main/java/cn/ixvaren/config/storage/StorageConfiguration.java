/*
 * Holds a storage directory layout: a root directory name plus subdirectory names for pictures,
 * media, voice, documents and a hidden folder. The fields are assigned only by the nested
 * Builder's build method. The Builder takes the root name in its constructor, lets chained setters
 * override each subdirectory name, and fills any name still null with its default constant when
 * built. The getters expose the results; nothing here creates directories or joins paths.
 */
package cn.ixvaren.config.storage;

public class StorageConfiguration {
	private String rootDirName;
	private String picDirName;
	private String mediaDirName;
	private String voiceDirName;
	private String documentDirName;
	private String hiddenDirName;
	
	
	public String getRootDirName() {
		return rootDirName;
	}

	public String getPicDirName() {
		return picDirName;
	}

	public String getMediaDirName() {
		return mediaDirName;
	}

	public String getVoiceDirName() {
		return voiceDirName;
	}

	public String getDocumentDirName() {
		return documentDirName;
	}

	public String getHiddenDirName() {
		return hiddenDirName;
	}


	public static class Builder {
		public static final String DEFAULT_PIC_DIR_NAME = "pics";
		public static final String DEFAULT_MEDIA_DIR_NAME = "medium";
		public static final String DEFAULT_VOICE_DIR_NAME = "voices";
		public static final String DEFAULT_DOCUMENT_DIR_NAME = "documents";
		public static final String DEFAULT_HIDDEN_DIR_NAME = ".hidden";
		
		private String rootDirName;
		private String picDirName;
		private String mediaDirName;
		private String voiceDirName;
		private String documentDirName;
		private String hiddenDirName;
		
		/**
		 * The root name gets no default and no check, so a null passed here stays null in every
		 * configuration built from this builder.
		 */
		public Builder(String rootDirName) {
			this.rootDirName = rootDirName;
		}
		
		public Builder setPicDirName(String picDirName) {
			this.picDirName = picDirName;
			return this;
		}

		public Builder setMediaDirName(String mediaDirName) {
			this.mediaDirName = mediaDirName;
			return this;
		}

		public Builder setVoiceDirName(String voiceDirName) {
			this.voiceDirName = voiceDirName;
			return this;
		}

		public Builder setDocumentDirName(String documentDirName) {
			this.documentDirName = documentDirName;
			return this;
		}

		public Builder setHiddenDirName(String hiddenDirName) {
			this.hiddenDirName = hiddenDirName;
			return this;
		}
		
		/**
		 * Each call creates a new configuration from the builder's current values, so the builder
		 * can be reused. Setter calls made after a build don't change configurations already
		 * returned.
		 */
		public StorageConfiguration build() {
			StorageConfiguration config = new StorageConfiguration();
			config.rootDirName = this.rootDirName;
			// Null falls back to the default, including an explicit setPicDirName(null), which
			// yields "pics"; any non-null value is copied as given, with no trimming or
			// validation.
			config.picDirName = this.picDirName == null ? DEFAULT_PIC_DIR_NAME : this.picDirName;
			config.mediaDirName = this.mediaDirName == null ? DEFAULT_MEDIA_DIR_NAME : this.mediaDirName;
			config.voiceDirName = this.voiceDirName == null ? DEFAULT_VOICE_DIR_NAME : this.voiceDirName;
			config.documentDirName = this.documentDirName == null ? DEFAULT_DOCUMENT_DIR_NAME : this.documentDirName;
			config.hiddenDirName = this.hiddenDirName == null ? DEFAULT_HIDDEN_DIR_NAME : this.hiddenDirName;
			return config;
		}
	}

}

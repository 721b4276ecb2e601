// Stand-in for Confluence: no part of the plug-in. Confluence's attachments: their data in files
// below the Confluence home folder, their records on the content they are attached to.
package standin;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.FileUploadManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryAttachments implements AttachmentManager, FileUploadManager {

	private final File folder;
	private final Map<Long, Attachment> attachments = new HashMap<>();
	private final Map<Long, List<Attachment>> previousVersions = new HashMap<>();

	public MemoryAttachments(File confluenceHome) {
		this.folder = new File(confluenceHome, "attachments");
		folder.mkdirs();
	}

	@Override
	public synchronized Attachment getAttachment(long id) {
		return attachments.get(id);
	}

	@Override
	public Attachment getAttachment(ContentEntityObject ceo, String fileName) {
		return ceo.getAttachmentNamed(fileName);
	}

	@Override
	public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject ceo) {
		return new ArrayList<>(ceo.getLatestVersionsOfAttachments());
	}

	@Override
	public synchronized List<Attachment> getPreviousVersions(Attachment attachment) {
		return new ArrayList<>(previousVersions.getOrDefault(attachment.getId(), List.of()));
	}

	@Override
	public InputStream getAttachmentData(Attachment attachment) {
		try {
			return new FileInputStream(dataFile(attachment));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	@Override
	public void copyAttachment(Attachment attachment, ContentEntityObject target) throws IOException {
		try (InputStream data = getAttachmentData(attachment)) {
			Attachment copy = save(attachment.getFileName(), attachment.getMediaType(), data, target);
			copy.setVersionComment(attachment.getVersionComment());
		}
	}

	@Override
	public synchronized void moveAttachment(Attachment attachment, String newFileName, ContentEntityObject newContent) {
		attachment.getContainer().removeAttachment(attachment);
		attachment.setFileName(newFileName);
		attachment.setContainer(newContent);
		newContent.addAttachment(attachment);
	}

	@Override
	public synchronized void removeAttachmentFromServer(Attachment attachment) {
		attachment.getContainer().removeAttachment(attachment);
		attachments.remove(attachment.getId());
		previousVersions.remove(attachment.getId());
		// Only the latest version's data file is deleted here; the files of earlier versions stay
		// on disk, while Confluence removes every version with the attachment.
		dataFile(attachment).delete();
	}

	@Override
	public synchronized void removeAttachmentVersionFromServer(Attachment attachmentVersion) {
		List<Attachment> versions = previousVersions.get(attachmentVersion.getLatestVersion().getId());
		if (versions != null) {
			versions.removeIf(old -> old.getVersion() == attachmentVersion.getVersion());
		}
	}

	@Override
	public void storeResource(AttachmentResource resource, ContentEntityObject ceo) {
		try (InputStream data = resource.getInputStream()) {
			save(resource.getFilename(), resource.getContentType(), data, ceo);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** Stores the data as the attachment of that name, a new version when the name is taken. */
	protected synchronized Attachment save(String fileName, String mediaType, InputStream data, ContentEntityObject ceo)
			throws IOException {
		Attachment attachment = ceo.getAttachmentNamed(fileName);
		if (attachment == null) {
			attachment = new Attachment();
			attachment.setId(HostComponents.nextId());
			attachment.setFileName(fileName);
			attachment.setContainer(ceo);
			attachment.setCreationDate(new Date());
			attachment.setCreator(AuthenticatedUserThreadLocal.get());
			ceo.addAttachment(attachment);
			attachments.put(attachment.getId(), attachment);
		} else {
			Attachment previous = (Attachment) attachment.clone();
			previous.setOriginalVersion(attachment);
			previousVersions.computeIfAbsent(attachment.getId(), id -> new ArrayList<>()).add(previous);
			File previousData = new File(folder, attachment.getId() + "." + previous.getVersion());
			Files.copy(dataFile(attachment).toPath(), previousData.toPath(), StandardCopyOption.REPLACE_EXISTING);
			attachment.setVersion(previous.getVersion() + 1);
		}
		attachment.setMediaType(mediaType);
		attachment.setLastModificationDate(new Date());
		attachment.setLastModifier(AuthenticatedUserThreadLocal.get());
		Files.copy(data, dataFile(attachment).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return attachment;
	}

	protected File dataFile(Attachment attachment) {
		return attachment.isLatestVersion() ? new File(folder, String.valueOf(attachment.getId()))
				: new File(folder, attachment.getLatestVersion().getId() + "." + attachment.getVersion());
	}
}

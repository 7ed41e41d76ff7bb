// Stand-in for NeoForge's IAttachmentHolder: only what the mod calls.
package net.neoforged.neoforge.attachment;

import javax.annotation.Nullable;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    <T> T getData(AttachmentType<T> type);

    @Nullable
    <T> T setData(AttachmentType<T> type, T data);
}

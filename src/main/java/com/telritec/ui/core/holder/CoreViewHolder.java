/*
 * Fills a subclass's view fields from an ItemData by reflection, and only when the subclass
 * carries ServerData. A field marked Title gets the item's title as text. A field marked Poster
 * gets the poster URL stored under the annotation's key, loaded through the shared Glide request
 * manager. A field with neither mark, or not of the matching view type, is left alone.
 */
package com.telritec.ui.core.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.telritec.data.annotation.Poster;
import com.telritec.data.annotation.ServerData;
import com.telritec.data.annotation.Title;
import com.telritec.data.core.ItemData;

import java.lang.reflect.Field;

/** A view holder that binds its annotated views from an item. */
public class CoreViewHolder {

    protected final RequestManager requestManager;

    public CoreViewHolder(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /** Sets each {@link Title} field's text and loads each {@link Poster} field's image. */
    public void bindData(ItemData item) {
        // Without the class-level ServerData mark the call binds nothing.
        if (!getClass().isAnnotationPresent(ServerData.class)) {
            return;
        }
        try {
            // getDeclaredFields covers only the runtime class's own fields, not a superclass's, so
            // marked views must be declared on the concrete holder.
            for (Field field : getClass().getDeclaredFields()) {
                // Lets private and package-private view fields be read.
                field.setAccessible(true);
                // A null field fails both instanceof checks and is skipped.
                Object view = field.get(this);
                if (field.isAnnotationPresent(Title.class) && view instanceof TextView) {
                    ((TextView) view).setText(item.getTitle());
                }
                Poster poster = field.getAnnotation(Poster.class);
                if (poster != null && view instanceof ImageView) {
                    // The map value is cast to String; a key with no entry passes null to load.
                    requestManager.load((String) item.getPoster().get(poster.key())).into((ImageView) view);
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked because bindData declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}

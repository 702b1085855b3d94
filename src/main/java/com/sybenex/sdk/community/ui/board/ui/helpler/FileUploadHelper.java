package com.sybenex.sdk.community.ui.board.ui.helpler;

import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The images picked for an upload, in the order they were picked: the ids of the selection and
 * the image of each id, whose order field is its place in the selection.
 */
public class FileUploadHelper {
    private static final String TAG = FileUploadHelper.class.getSimpleName();
    private static FileUploadHelper instance;

    private final List<Long> selectedImages = new ArrayList<>();
    private final Map<Long, ImageModel> imageModelCache = new HashMap<>();

    public static synchronized FileUploadHelper getInstance() {
        if (instance == null) {
            instance = new FileUploadHelper();
        }
        return instance;
    }

    public List<Long> getSelectedImages() {
        return selectedImages;
    }

    public Map<Long, ImageModel> getImageModelCache() {
        return imageModelCache;
    }

    public ImageModel getCache(long id) {
        return imageModelCache.get(id);
    }

    public int selectedImageSize() {
        return selectedImages.size();
    }

    /** Adds the image last to the selection. */
    public void checkImage(long id, ImageModel imageModel) {
        if (!selectedImages.contains(id)) {
            selectedImages.add(id);
        }
        imageModelCache.put(id, imageModel);
        renumber();
    }

    /** Takes the image out of the selection; the ones after it move up. */
    public void unCheckedImage(long id) {
        selectedImages.remove(Long.valueOf(id));
        renumber();
    }

    /** Puts the selection in the order of its images' order fields. */
    public void resort() {
        Collections.sort(selectedImages, new Comparator<Long>() {
            @Override
            public int compare(Long left, Long right) {
                return Integer.compare(order(left), order(right));
            }
        });
        renumber();
    }

    /** The upload is done: nothing stays selected. */
    public void completedUpload() {
        selectedImages.clear();
    }

    /** Forgets the images of the finished job. */
    public void clearJob() {
        imageModelCache.keySet().retainAll(selectedImages);
    }

    public void clear() {
        selectedImages.clear();
        imageModelCache.clear();
    }

    public void dump() {
        for (Long id : selectedImages) {
            ImageModel model = imageModelCache.get(id);
            CLog.d(TAG, "selected %d: %s (order %d)", id, model == null ? null : model.path, order(id));
        }
    }

    private int order(Long id) {
        ImageModel model = imageModelCache.get(id);
        return model == null ? Integer.MAX_VALUE : model.order;
    }

    private void renumber() {
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageModel model = imageModelCache.get(selectedImages.get(i));
            if (model != null) {
                model.order = i;
            }
        }
    }
}

package app.settings

import com.peldavex.ai.bean.FullImageDialogInfoBean

/**
 * Its type supplies the Type Gson needs to read the draft image list.
 */
class FullImageListType : com.google.gson.reflect.TypeToken<List<FullImageDialogInfoBean>>()

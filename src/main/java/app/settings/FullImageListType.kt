package app.settings

import com.peldavex.ai.bean.FullImageDialogInfoBean

/**
 * Its g() supplies the Type Gson needs to read the draft image list.
 */
class FullImageListType : rf.a_2<List<FullImageDialogInfoBean>>()

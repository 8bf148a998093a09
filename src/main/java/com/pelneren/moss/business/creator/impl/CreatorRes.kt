/*
 * Gathers the creation pages' layout, view, string, drawable and colour ids in nested objects, so
 * callers use these names instead of R. Several names differ from the resource they point at, and
 * some pairs point at one resource: content_container and footer_container share state_root, and
 * two string pairs share an upload string.
 */
package com.pelneren.moss.business.creator.impl

import app.generation.CreateType

/** The creation pages' resources, by the names their code uses. */
object CreatorRes {
    object LayoutIds {
        val selectCreateTypeFragment = R.layout.select_create_type_fragment
        val createTypeItem = R.layout.create_type_item
        val user_uploaded = R.layout.fragment_user_creation
        val creator_bottom_panel_motion_template_fragment = R.layout.creator_bottom_panel_motion_template_fragment
        /**
         * Despite the Theme ending, this holds a layout id, the face-detect failure dialog's
         * layout.
         */
        val faceDetectFailDialogTheme = R.layout.creator_face_detect_fail_dialog
        val creator_image_crop_fragment = R.layout.creator_image_crop_fragment
        val creator_select_image_fragment = R.layout.creator_select_image_fragment
    }

    object ViewIds {
        val crop_container = R.id.creator_crop_container
    }

    object Ids {
        val create_type_list = R.id.create_type_list
        val create_type_close = R.id.create_type_close
        val create_type_title = R.id.create_type_title
        // The page-state views' roots (empty, loading), which the history tabs colour.
        val content_container = R.id.state_root
        /**
         * The same id as content_container, so both names reach one view.
         */
        val footer_container = R.id.state_root
    }

    object StringIds {
        val UNKNOWN_ERROR = R.string.creator_unknown_error
        val IMAGE_SIZE_INVALID = R.string.creator_image_size_invalid
        val IMAGE_FORMAT_UNSUPPORTED = R.string.creator_image_format_unsupported
        val IMAGE_RATIO_INVALID = R.string.creator_image_ratio_invalid
        val resolutionTitle = R.string.setting_resolution_title
        val durationTitle = R.string.setting_duration_title
        val speedTitle = R.string.setting_speed_title_row
        /**
         * Two plain string ids, not a plurals resource, so the caller picks the one or other form
         * itself.
         */
        val setting_speed_one = R.string.setting_speed_one
        val setting_speed_other = R.string.setting_speed_other
        val motion_free_max_selected_toast = R.string.motion_free_max_selected_toast
        /**
         * loading_image and image_uploading give the same string; upload_failed and
         * image_select_failed both give image_upload_failed.
         */
        val loading_image = R.string.image_uploading
        val upload_failed = R.string.image_upload_failed
        val detecting_subject = R.string.detecting_subject
        val image_select_failed = R.string.image_upload_failed
        val image_uploading = R.string.image_uploading
        val select_subject_image_title = R.string.select_subject_image_title
        val select_image_title = R.string.select_image_title

        /**
         * The when has no else branch, so it must cover every CreateType: adding a type stops
         * compilation until it gets a name here. For example, I2V gives create_type_i2v.
         */
        fun createTypeName(type: CreateType): Int = when (type) {
            CreateType.T2V -> R.string.create_type_t2v
            CreateType.I2V -> R.string.create_type_i2v
            CreateType.S2V -> R.string.create_type_s2v
            CreateType.A2I -> R.string.create_type_a2i
            CreateType.AGENT_TEMPLATE -> R.string.create_type_agent_template
        }
    }

    object DrawableIds {
        val bg_setting_option_normal = R.drawable.bg_setting_option_normal
        val bg_setting_option_selected = R.drawable.bg_setting_option_selected
        val faceDetectSample1 = R.drawable.face_detect_sample_1
        val faceDetectSample2 = R.drawable.face_detect_sample_2
        val faceDetectSample3 = R.drawable.face_detect_sample_3
        val faceDetectSample4 = R.drawable.face_detect_sample_4
        val faceDetectSample5 = R.drawable.face_detect_sample_5
        val faceDetectIconPass = R.drawable.face_detect_icon_pass
        val faceDetectIconFail = R.drawable.face_detect_icon_fail
    }

    /**
     * Colors holds only the list background; the option text colours are kept apart in ColorIds.
     */
    object Colors {
        val list_background = R.color.list_background
    }

    /**
     * Normal and selected text colours, which pair with the normal and selected option backgrounds
     * in DrawableIds.
     */
    object ColorIds {
        val setting_option_text_normal = R.color.setting_option_text_normal
        val setting_option_text_selected = R.color.setting_option_text_selected
    }
}

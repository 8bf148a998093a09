package template

/** A template category row of the home feed (key homeTemplateCategoryList). */
class TemplateCategory

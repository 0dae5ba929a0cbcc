/*
 * Provides the labelprintingtemplate table of SdkLabelPrintingTemplate rows keyed by uid, passing
 * labelType INTEGER and isDefault INTEGER as extra column definitions, through one lazily created
 * shared instance.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * The labelprintingtemplate table.
 */
public class LabelTemplateDao extends EntityTable<SdkLabelPrintingTemplate> {
    private static LabelTemplateDao instance;

    private LabelTemplateDao() {
        super("labelprintingtemplate", SdkLabelPrintingTemplate.class, "uid", true, "labelType INTEGER", "isDefault INTEGER");
    }

    public static synchronized LabelTemplateDao getInstance() {
        if (instance == null) {
            instance = new LabelTemplateDao();
        }
        return instance;
    }
}

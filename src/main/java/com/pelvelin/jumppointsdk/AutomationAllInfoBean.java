/*
 * A data holder for one automation. DataBean carries the automation's own fields and two lists.
 * Each ConditionsBean pairs a condition type with a DetailBean that holds the chosen propertyCode.
 * Each ActionsBean pairs an action type with a DetailBeanX that names the device, the property and
 * the value to write. Every object starts empty, and any field never set stays null (or 0 for id).
 * Several fields can only be set through this class and never read back: city, lat, lng,
 * actionType and DetailBeanX's propertyCode.
 */
package com.pelvelin.jumppointsdk;

import java.io.Serializable;
import java.util.List;

/**
 * One automation with its conditions and actions: {"data":{...}}. Only data is sent on add and
 * update; the server answers with the stored automation in the same wrapper.
 */
public class AutomationAllInfoBean {
    /**
     * This stays null until setData is called or a parsed answer fills it, so getData on a fresh
     * bean returns null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The id is an int, so an automation built locally keeps 0 until setId is called or a
         * stored copy is read.
         */
        private int id;
        private String name;
        private String algo;
        private String delFlag;
        /**
         * The creation and modification times are kept as plain strings. Nothing in this class
         * parses or compares them.
         */
        private String createdOn;
        private String modifiedOn;
        private String imgPath;
        /**
         * "1" enabled, "0" disabled.
         */
        private String status;
        /**
         * city, lat and lng have setters only. Coordinates are strings too, so any number format
         * is passed through unchanged.
         */
        private String city;
        private String lat;
        private String lng;
        /**
         * The lists are null until set. For example, getConditions() on a new DataBean returns
         * null rather than an empty list, so check before iterating.
         */
        private List<ConditionsBean> conditions;
        private List<ActionsBean> actions;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlgo() {
            return algo;
        }

        public void setAlgo(String algo) {
            this.algo = algo;
        }

        public String getDelFlag() {
            return delFlag;
        }

        public void setDelFlag(String delFlag) {
            this.delFlag = delFlag;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }

        public String getModifiedOn() {
            return modifiedOn;
        }

        public void setModifiedOn(String modifiedOn) {
            this.modifiedOn = modifiedOn;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public List<ConditionsBean> getConditions() {
            return conditions;
        }

        public void setConditions(List<ConditionsBean> conditions) {
            this.conditions = conditions;
        }

        public List<ActionsBean> getActions() {
            return actions;
        }

        public void setActions(List<ActionsBean> actions) {
            this.actions = actions;
        }

        /**
         * A condition: its type code and the chosen value (propertyCode).
         */
        public static class ConditionsBean {
            /**
             * condType is a free-form string, and no check ties it to a known set of codes here.
             */
            private String condType;
            /**
             * detail is null until setDetail is called, so getDetail().getPropertyCode() on a
             * fresh condition throws a NullPointerException.
             */
            private DetailBean detail;

            public String getCondType() {
                return condType;
            }

            public void setCondType(String condType) {
                this.condType = condType;
            }

            public DetailBean getDetail() {
                return detail;
            }

            public void setDetail(DetailBean detail) {
                this.detail = detail;
            }

            public static class DetailBean {
                private String propertyCode;

                public String getPropertyCode() {
                    return propertyCode;
                }

                public void setPropertyCode(String propertyCode) {
                    this.propertyCode = propertyCode;
                }
            }
        }

        /**
         * An action: its type code (AutoActions) and the device property to set.
         */
        public static class ActionsBean {
            /**
             * actionType has a setter but no getter, so code holding an ActionsBean cannot read
             * the type back through this class.
             */
            private String actionType;
            /**
             * detail is null until set, just like the condition's detail.
             */
            private DetailBeanX detail;

            public void setActionType(String actionType) {
                this.actionType = actionType;
            }

            public DetailBeanX getDetail() {
                return detail;
            }

            public void setDetail(DetailBeanX detail) {
                this.detail = detail;
            }

            /**
             * The device (dsn), the property (propertyKey) and the value to write
             * (metadataValue "0"/"1"). Serializable, as lists of it travel in bundles and intents.
             */
            public static class DetailBeanX implements Serializable {
                /**
                 * dsn may stay null, so read it through getDsn with a fallback.
                 */
                private String dsn;
                /**
                 * This propertyCode can be set but not read back through this class; DetailBean's
                 * propertyCode is the readable one.
                 */
                private String propertyCode;
                private String propertyKey;
                private String metadataValue;

                /**
                 * Returns defaultValue when no dsn is set.
                 */
                public String getDsn(String defaultValue) {
                    // Only null selects the default. A dsn that was set to an empty string is
                    // returned as "", not replaced.
                    return dsn == null ? defaultValue : dsn;
                }

                public void setDsn(String dsn) {
                    this.dsn = dsn;
                }

                public void setPropertyCode(String propertyCode) {
                    this.propertyCode = propertyCode;
                }

                public String getPropertyKey() {
                    return propertyKey;
                }

                public void setPropertyKey(String propertyKey) {
                    this.propertyKey = propertyKey;
                }

                public String getMetadataValue() {
                    return metadataValue;
                }

                public void setMetadataValue(String metadataValue) {
                    this.metadataValue = metadataValue;
                }
            }
        }
    }
}

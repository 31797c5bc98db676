/*
 * Models a form or survey received from the server. The outer parseJson fills the form's header
 * fields and hands the "campos" array to FieldDto, whose own parseJson reads each field. Both
 * enums map a wire "tipo" string to a constant without regard to case and fall back to a default,
 * so an unknown type never stops parsing. The runtime type of a field's value depends on its
 * FieldType. Callers may replace the value with setValue and attach a Uri with setUri, and
 * parseJson touches neither. canBeSent and isPendingPayment derive their answers from the parsed
 * flags.
 */
package com.zalribex.ismygym.dto;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Representa un formulario o encuesta
 */
public class FormDto extends RemoteDto {

    //region PUBLIC TYPES

    public static class FieldDto extends RemoteDto {

        public enum FieldType {
            TEXT("texto"),
            LONG_TEXT("textolargo"),
            OPTION("opcion"),
            SCORE("puntuacion"),
            CHECK("check"),
            DOCUMENT("fichero");

            //region INTERNAL ATTRIBUTES
            private String type;
            //endregion

            //region BUILDER
            FieldType(String type) {
                this.type = type;
            }
            //endregion

            //region GETTERS AND SETTERS
            public String getType() {
                return type;
            }
            //endregion

            //region PUBLIC METHODS
            /**
             * Devuelve el tipo de campo que corresponde a la cadena de entrada {@code t}
             *
             * @param t tipo de campo de entrada
             * @return tipo de campo
             */
            public static FieldType fromString(String t) {
                // Null or empty input skips the loop, and a string that matches no constant falls
                // through as well, so both cases yield TEXT. The comparison ignores case:
                // "PUNTUACION" gives SCORE and "foo" gives TEXT.
                if (!TextUtils.isEmpty(t)) {
                    for (FieldType type : FieldType.values()) {
                        if (type.getType().equalsIgnoreCase(t)) {
                            return type;
                        }
                    }
                }
                return TEXT;
            }
            //endregion

        }

        //region INTERNAL ATTRIBUTES
        private long id;
        private boolean required;
        private String title;
        private FieldType type;
        private Object value;
        /**
         * Both lists start empty so parseJson can fill them. The full constructor replaces both
         * with the caller's lists as they are passed, so a later parseJson would modify those same
         * lists.
         */
        private List<String> options = new ArrayList<>();
        private List<Integer> percentages = new ArrayList<>();
        /**
         * Not read from JSON; it is set only through setUri.
         */
        private Uri uri;
        //endregion

        //region BUILDERS
        public FieldDto() {

        }

        public FieldDto(long id, boolean required, String title,
                        FieldType type, Object value, List<String> options, List<Integer> percentages) {
            this.id = id;
            this.required = required;
            this.title = title;
            this.type = type;
            this.value = value;
            this.options = options;
            this.percentages = percentages;
        }
        //endregion

        //region GETTERS AND SETTERS
        public String getTitle() {
            return title;
        }

        public FieldType getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public List<String> getOptions() {
            return options;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public long getId() {
            return id;
        }

        public boolean isRequired() {
            return required;
        }

        public List<Integer> getPercentages() {
            return percentages;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
        //endregion

        //region OVERRIDE METHODS
        @Override
        protected void parseJson(JSONObject json) {
            // When keys are missing, the id falls back to -1 and required to true, so a field is
            // mandatory unless the server says otherwise.
            id = optLong(json, "id_campo", -1L);
            required = optBoolean(json, "obligatorio", true);
            title = optString(json, "titulo", "");
            type = FieldType.fromString(optString(json, "tipo", ""));
            // The branch fixes the runtime type of value: a String or null for OPTION, TEXT,
            // LONG_TEXT and DOCUMENT, the optInt result for SCORE, and the optBoolean result for
            // CHECK.
            switch (type) {
                case OPTION:
                    String optionsString = optString(json, "opciones", "");
                    options.clear();
                    // Options come from a comma-separated string, so "Yes,No" gives [Yes, No]. A
                    // missing key splits "" into a single empty option.
                    options.addAll(Arrays.asList(optionsString.split(",")));
                    value = optString(json, "valor", null);
                    String[] percentagesStringArray = optString(json, "porcentaje", "").split(",");
                    // Percentages are parsed only when their count equals the option count. With
                    // options "A,B" and porcentaje "30,70" the list becomes [30, 70]. With
                    // "30,150" only [30] is kept, because values outside 0..100 are skipped. With
                    // "30,x" the parse of x throws, so the list is cleared and the loop stops.
                    if (percentagesStringArray.length > 0 && percentagesStringArray.length == options.size()) {
                        for (String percentageString : percentagesStringArray) {
                            Integer percentage;
                            try {
                                percentage = Integer.valueOf(percentageString);
                                if (percentage >= 0 && percentage <= 100) {
                                    percentages.add(percentage);
                                }
                            } catch (Exception e) {
                                percentages.clear();
                                break;
                            }
                        }
                    }
                    break;

                case SCORE:
                    value = optInt(json, "valor", 0);
                    // A score carries at most one percentage. A null or empty string skips it, a
                    // number from 0 to 100 is added, and a non-number clears the list.
                    String percentageString = optString(json, "porcentaje", null);
                    if (!TextUtils.isEmpty(percentageString)) {
                        Integer percentage;
                        try {
                            percentage = Integer.valueOf(percentageString);
                            if (percentage >= 0 && percentage <= 100) {
                                percentages.add(percentage);
                            }
                        } catch (Exception e) {
                            percentages.clear();
                        }
                    }
                    break;

                case CHECK:
                    value = optBoolean(json, "valor", false);
                    break;

                case TEXT:
                case LONG_TEXT:
                case DOCUMENT:
                    value = optString(json, "valor", null);
                    break;

                default:
                    break;
            }
        }
        //endregion
    }

    public enum FormType {
        SURVEY("enc"),
        FORM("form");

        //region INTERNAL ATTRIBUTES
        private String type;
        //endregion

        //region BUILDERS
        FormType(String type) {
            this.type = type;
        }
        //endregion

        //region GETTERS AND SETTERS
        public String getType() {
            return type;
        }
        //endregion

        //region PUBLIC METHODS
        public static FormType fromString(String t) {
            // Works like FieldType.fromString: the match ignores case, and null, empty or
            // unmatched input gives FORM. So "ENC" yields SURVEY and "x" yields FORM.
            if (!TextUtils.isEmpty(t)) {
                for (FormType type : FormType.values()) {
                    if (type.getType().equalsIgnoreCase(t)) {
                        return type;
                    }
                }
            }
            return FORM;
        }
        //endregion
    }
    //endregion

    //region INTERNAL ATTRIBUTES
    private long id;
    private FormType type;
    private String title;
    private String description;
    private String imageUrl;
    private boolean required;
    private boolean editable;
    private boolean participated;
    /**
     * The list is final and parseJson fills it with addAll, so parsing the same instance twice
     * appends a second copy of the fields. getFields returns this same list.
     */
    private final ArrayList<FieldDto> fields = new ArrayList<>();
    private boolean showResult;
    private double price;
    private String paymentUrl;
    //endregion

    //region PUBLIC METHODS
    public boolean canBeSent() {
        // A form can be sent if the user has not taken part yet, or has taken part and the form is
        // editable. participated true with editable false is the one case that returns false.
        return !isParticipated() || isEditable();
    }

    public boolean isPendingPayment() {
        // parseJson defaults url_pago to an empty string, so a form without that key is not
        // pending payment; any non-empty URL makes it pending.
        return !TextUtils.isEmpty(paymentUrl);
    }
    //endregion

    //region GETTERS AND SETTERS
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isParticipated() {
        return participated;
    }

    public ArrayList<FieldDto> getFields() {
        return fields;
    }

    public long getId() {
        return id;
    }

    public boolean isRequired() {
        return required;
    }

    public FormType getType() {
        return type;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public double getPrice() {
        return price;
    }
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void parseJson(JSONObject json) {
        // The defaults differ from FieldDto: a form is optional unless "obligatorio" says
        // otherwise. The id falls back to -1, and a missing "importe" leaves price at -1.0.
        id = optLong(json, "id_formulario", -1L);
        required = optBoolean(json, "obligatorio", false);
        type = FormType.fromString(optString(json, "tipo", ""));
        title = optString(json, "titulo", "");
        description = optString(json, "descripcion", null);
        imageUrl = optString(json, "imagen", null);
        editable = optBoolean(json, "editable", false);
        participated = optBoolean(json, "participado", false);
        fields.addAll(optRemoteDtoArray(json, "campos", FieldDto.class));
        showResult = optBoolean(json, "mostrar_resultados", false);
        paymentUrl = optString(json, "url_pago", "");
        price = optDouble(json, "importe", -1.0);
    }
    //endregion
}

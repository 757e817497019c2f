// Stand-in for the host platform's form view (kd.bos.form).
package kd.bos.form;

public interface IFormView {

    void setVisible(Boolean visible, String... keys);
}

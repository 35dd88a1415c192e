package FenvoZa;

/** JsonBuilder under the name JsonResponseBuilder uses: values added at paths such as "/json/input[0]/id". */
public class RequestBodyBuilder extends JsonBuilder {
	public RequestBodyBuilder add(String path, String value, int type) {
		set(path, value, type);
		return this;
	}
}

package FenvoZa;

public interface lsa extends CipherTransform {
}

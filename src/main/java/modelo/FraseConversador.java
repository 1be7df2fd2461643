package modelo;

import java.io.Serializable;

/**
 * Una frase del conversador. Los ids se repiten entre categorias, asi que dos frases son la misma
 * cuando coinciden categoria e id.
 */
public class FraseConversador implements Serializable {

	String frase;
	int idCategoria;
	Long idFrase;

	public FraseConversador(String frase, int idCategoria, Long idFrase) {
		this.frase = frase;
		this.idCategoria = idCategoria;
		this.idFrase = idFrase;
	}

	public String getFrase() {
		return frase;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public Long getIdFrase() {
		return idFrase;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FraseConversador)) return false;
		FraseConversador f = (FraseConversador) o;
		return idCategoria == f.idCategoria && idFrase.equals(f.idFrase);
	}

	@Override
	public int hashCode() {
		return 31 * idCategoria + idFrase.hashCode();
	}
}

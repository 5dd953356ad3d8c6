package com.privedor.pdv.task;

import com.privedor.pdv.util.Utils;
import com.privedor.pdv.ws.WebServicesOld;

//Conexao - rotina de validar versao
public class ConnectionTaskOld extends GMTask {

	/**
	 * Same version check as the HttpURLConnection task, through WebServicesOld; non-positive
	 * replies become 0.
	 */
	@Override
	public GMTaskResponse<Integer> call() throws Exception{
		
		Integer empId = Utils.getEmpId();
		
		//empresa padrao quando nao houver configuracao
		if(empId == 0) {
			empId = 35;
		}
		
		Integer versaoAtual = WebServicesOld.getPdvVersaoAtual(empId);
		if(versaoAtual > 0) {
			return new GMTaskResponse<Integer>(versaoAtual);
		}
		else {
			return new GMTaskResponse<Integer>(0);
		}
	}
		
}

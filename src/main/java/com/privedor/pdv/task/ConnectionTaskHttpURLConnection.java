/*
 * Asks the web service for the current PDV version of the company from Utils.getEmpId, or of
 * company 35 when that is 0, and returns 0 when no positive version comes back.
 */
package com.privedor.pdv.task;

import com.privedor.pdv.util.Utils;
import com.privedor.pdv.ws.WebServicesOld;

//Conexao - rotina de validar versao
public class ConnectionTaskHttpURLConnection extends GMTask {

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

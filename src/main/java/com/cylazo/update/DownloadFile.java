package com.cylazo.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cylazo.smartsearch.global.CommonData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadFile {
	private final boolean DEBUG = false;							// 디버깅용
	private final String TAG = "DownloadFile";						// 로그 출력용
	private String m_szServerPath 	= null;							// 파일 다운로드 되는 서버 주소 
	private String m_szDevicePath 	= null;							// 디바이스에 파일이 저장될  경로 
	private String m_szServerUrl 	= null;							// 파일 다운로드 서버 주소
	private String m_szServerParamBase 	= null;						// 파일 다운로드 기본 URL
	private String m_szServerParamUse 	= null;						// 파일 다운로드 실제 쓰는 URL
	
	private String m_szProNum			= null;						// 상품 번호
	private String m_szFileServerFullPath = null;					// 파일 풀 주소
	
	private static final int DOWNLOAD_MAX_SIZE = 1024*5;			// 한 번에 읽을 버퍼 크기
	
	private int m_nCurSize = 0;										// 현재 다운로드 된 사이즈
	private int m_nMaxSize = 0;										// 다운로드 될 최대 사이즈
	
	/****************************************************************
	 * Desc: 생성자 
	 ****************************************************************/
	public DownloadFile(String serverurl, String serverpath, String devicepath, String pronum, String fileURL)
	{
		m_szServerUrl 		= serverurl;
		m_szServerPath 		= serverpath;
		m_szFileServerFullPath = fileURL;
		m_szDevicePath 		= getExternalMemoryMoutedPath();
		
		m_szProNum 			= pronum;
		m_szServerParamBase = "?PRONUM="+m_szProNum+"&PARAM1=&mode=K"+"&FILE_URL="+m_szServerPath+"&FILE_NM=";
	}
	
	/****************************************************************
	 * Desc: 서버에 있는 파일의 사이즈 확인
	 * @Param: String filename - 다운로드 할 파일 이름 
	 * @Return: int - 파일 사이즈 (서버에 파일 없음 0, 네트워크 오류 -1)
	 ****************************************************************/	
	public int getServerFileSize(String filename)
	{
		int nFileSize 	= 0;
		HttpURLConnection HUC = null;
		
		m_szServerParamUse = m_szServerUrl+m_szServerParamBase+"SmartSearch.apk";
		m_szServerParamUse = m_szServerParamUse.replaceAll(" ", "%20");
		
		try 
		{
			URL fileUrl = new URL(m_szFileServerFullPath);
			
			HUC = (HttpURLConnection) (fileUrl.openConnection());
			
			if(HUC != null)
			{
				HUC.setConnectTimeout(CommonData.DELAY_CONNECT_NETWORK);
				HUC.setReadTimeout(CommonData.DELAY_DOWNLOAD_NETWORK);
				
				HUC.connect();			
				int nReadSize = 0;
				byte[] tempdata = new byte[3000];
				InputStream is = HUC.getInputStream();
				
				if(is != null)
				{
					while((nReadSize = is.read(tempdata)) == 0);					// -1: 스트림 끝
										
					nFileSize = HUC.getContentLength();
					if(is.markSupported())
						is.reset();
					is.close();
				}
				
				HUC.disconnect();	
			}
			
		}catch (FileNotFoundException e) {								// 서버에 파일 없음: 사이즈 0
			HUC.disconnect();
		}catch (SocketTimeoutException e) {
			e.printStackTrace();			
			if(HUC != null)
				HUC.disconnect();		
			nFileSize = -1;												// 네트워크 오류
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			if(HUC != null)
				HUC.disconnect();		
			
			e.printStackTrace();
			nFileSize = -1;												// 네트워크 오류
		}
		 
		return nFileSize;		
	}
	
	/****************************************************************
	 * Desc: 다운로드 시작
	 * @Param: String filename - 저장할 파일 이름
	 * @Return: int - 성공 5, 메모리 없음 6, 실패 2
	 ****************************************************************/
	public int startDownload(String filename)
	{
		int nErrorValue =0;
		HttpURLConnection HUC = null;
		InputStream is = null;	
		FileOutputStream os = null;
		
		m_nCurSize = 0;											// 변수 초기화
		
		if(m_szDevicePath == null)	nErrorValue = CommonData.HANDLER_MSG_DEVICE_PATH_ERROR;			// 메모리가 없는 경우
		else
		{	
			try
			{	
				URL fileUrl = new URL(m_szFileServerFullPath);	
				HUC = (HttpURLConnection) (fileUrl.openConnection());

				if(HUC != null)																					// 연결 성공
				{					
					HUC.setConnectTimeout(CommonData.DELAY_DOWNLOAD_NETWORK);
					HUC.setReadTimeout(CommonData.DELAY_DOWNLOAD_NETWORK);
					HUC.connect();						
										
					int responseCode = HUC.getResponseCode();									// 상태코드 취득

					if ( responseCode == HttpURLConnection.HTTP_OK )
					{					
						is = HUC.getInputStream();												// 인풋 및 아웃풋 스트림 등록
						
						if(is != null)
						{
							os = new FileOutputStream(m_szDevicePath+filename);										

							if(os == null)														// 저장할 파일 생성 실패
							{
								is.close();
								
								HUC.disconnect();
								nErrorValue = CommonData.HANDLER_MSG_DEVICE_PATH_ERROR;
								return nErrorValue;												// 에러출력
							}
							
							int nReadSize = -1;												// 읽은 파일 사이즈
							
							byte[] tempdata = new byte[DOWNLOAD_MAX_SIZE];					// 다운로드한 데이터 저장
	
							while((nReadSize = is.read(tempdata, 0, DOWNLOAD_MAX_SIZE)) == 0);		// 파일사이즈 0이상까지 대기 (-1: 스트림 끝)
								
							int nTotalSize = HUC.getContentLength();						// 전체 사이즈
							
							m_nMaxSize = nTotalSize;										// 서버에서 받은 전체 파일 사이즈 ...
	
							do
							{	
								if ( nReadSize > 0 )										// 파일 쓰기
								{
									os.write(tempdata, 0, nReadSize);
									m_nCurSize += nReadSize;		
									nTotalSize -= nReadSize;								// 남은 파일사이즈
								}

								nReadSize =is.read(tempdata, 0, DOWNLOAD_MAX_SIZE);
								
							} while (nReadSize >= 0);										// 스트림 끝까지 (길이 없는 응답 포함)
							
							if (m_nMaxSize > 0 && nTotalSize > 0)							// 전체 사이즈 전에 연결 종료
								throw new IOException("connection closed before the end of the file");
										
							os.close();
							is.close();	
						}
					}
					else																// 서버 오류 응답
					{
						HUC.disconnect();
						return CommonData.HANDLER_MSG_DOWNLOADERRORPOPUP;
					}
											
					HUC.disconnect();										
				}
				return CommonData.HANDLER_MSG_NOERROR;


			} catch (FileNotFoundException e)
			{
				e.printStackTrace();

				if (os != null)
				{
					try
					{
						os.close();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if (is != null)
				{
					try
					{
						is.close();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if(HUC != null)
					HUC.disconnect();					
			} catch (SocketTimeoutException e)
			{
				e.printStackTrace();
				try
				{
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
				if(HUC != null)
					HUC.disconnect();		
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
				if (os != null)
				{
					try
					{
						os.close();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if (is != null)
				{
					try
					{
						is.close();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if (os != null)
					try {
							os.close();
						}

				catch (IOException e1) {
						e1.printStackTrace();
					}
				if (HUC != null)
					HUC.disconnect();
			}
			nErrorValue = CommonData.HANDLER_MSG_DOWNLOADERRORPOPUP;
		}
			
		return nErrorValue;
	}	
	/****************************************************************
	 * Desc: 최대 다운로드 사이즈 확인 
	 * @Return: 다운로드 될 최대 사이즈
	 ****************************************************************/
	public int getMaxDownloadSize(){
		return m_nMaxSize;
	}
	
	/****************************************************************
	 * Desc: 현재 다운로드된 사이즈 확인 
	 * @Return: 현재 다운 받은 사이즈
	 ****************************************************************/
	public int getCurDownloadSize(){
		return m_nCurSize;
	}
	
	/**
	 * 해당 디바이스 메모리의 다운로드 가능 여부 검사
	 * @param bExternalStorage
	 * @param szDBFileName
	 * @return 여유 공간이 서버 파일 사이즈보다 크면 true
	 */
	public boolean checkFreeSpace(boolean bExternalStorage, String szDBFileName){
		boolean bFreeAvailable = false;
		
		if(bExternalStorage){
			if(StorageState.getExternalStorageFreeSize() > 
				getServerFileSize(szDBFileName)){
				bFreeAvailable = true;				
			}
		}else{
			if(StorageState.getInternalStorageFreeSize() > 
				getServerFileSize(szDBFileName)){
				bFreeAvailable = true;
			}
		}
		return bFreeAvailable;
	}
	
	/****************************************************************
	 * Desc: 외부 스트로지 마운트 경로 획득
	 * @Return: 마운트된 경로 (마운트되지 않은 경우 null)
	 ****************************************************************/
	public String getExternalMemoryMoutedPath()
	{
		String saveFilePath	= null;
		String tmpString	= null;
		
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{		
			tmpString = Environment.getExternalStorageDirectory().getAbsolutePath();		// 외부메모리 
		}
		
		if(tmpString!=null)
			saveFilePath = tmpString+"/";
		
		return saveFilePath;
	}
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			
			switch(msg.what){

			}
			
		}
	};
}
